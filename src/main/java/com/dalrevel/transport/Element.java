package com.dalrevel.transport;

import java.util.Vector;

/**
 * Simple object library to support XML encoding.
 */
class Element extends EmptyElement {

	/*
	 * Store our content
	 */
	
	protected Vector contents = new Vector();
	
	private boolean compound = false;
	
	/**
	 * Create an empty element.
	 *
	 * @param name the name of our element, must not be emptyness.
	 */
	
	public Element( String name ) {
		// Adds EMPTY as content, so this renders as an open and close pair such as "<a></a>" and
		// not as a self-closing tag.
		this( name, EmptyElement.EMPTY );
	}
	
	
	
	/**
	 * Create an element with content
	 *
	 * @param name the name of our element, must not be emptyness.
	 * @param content the content of our element.
	 */
	
	public Element( String name, Object content ) {
		// A null attribute array means the tag is written with no attributes.
		this( name, content, null );
	}
	
	
	/**
	 * Create a content element with attributes. Pass an array
	 * of strings of the format <code> name="value" </code>.
	 *
	 * @param name the name of our element, must not be emptyness.
	 * @param content the content of our element.
	 * @param attrs the attributes of our element.
	 */
	
	public Element( String name, Object content, String[] attrs ) {
		
		// Pass to parent
		
		super( name, attrs );
		
		// Add the content
		
		this.contents.addElement( content );
	}
	
	
	
	/**
	 * Create an element with attributes, but no content.
	 *
	 * @param attrs the attributes of our element.
	 */
	
	public Element( String name, String[] attrs ) {
		this( name, EMPTY, attrs );
	}
	
	
	
	/**
	 * Adds content to the element.
	 * @param content an object whose string form is the content.
	 */
	
	public void addContent( Object content ) {
		this.contents.addElement( content );
		// Once set this stays true, and the opening tag then ends with CR LF so added children
		// start on their own line.
		this.compound = true;
	}
	
	
	
	/**
	 * Gets the content of this element in one StringBuffer.  This can be slow and should be used carefully.
	 *
	 * @return the content of this element in one StringBuffer.
	 */
	 
	public StringBuffer contents() {
		StringBuffer s = new StringBuffer();
		
		// The append runs in the loop update, calling toString on each item in order. A null item
		// throws NullPointerException here.
		for ( int i = 0, l = this.contents.size(); i < l; s.append( this.contents.elementAt( i++ ).toString() ) );
		
		return s;
	}
	
	/**
	 * Gets the content of this element in one String as a byte array.
	 *
	 * @return the content of this element as an array of byte.
	 */
	 
	public byte[] contentsAsBytes() {
		// Encodes with the platform default charset.
		return this.contentsAsString().getBytes();
	}
	
	/**
	 * Gets the content of this element in one String.
	 *
	 * @return the contents of this element in one String.
	 */
	 
	public String contentsAsString() {
		return this.contents().toString();
	}
	
	
	
	/**
	 * Gets the first element found matching the name given.
	 * This method recurses through element content, so can be expensive if not used with care.
	 *
	 * @param element the name of the element to match.
	 * @return the element found, null if not found.
	 */
	 
	public Element find( String element ) {
		Element e = null;
		Object o;
		
		// Checks this element before its children, so the result is the first match in depth-first
		// content order. Only Element items are searched.
		if ( this.name.equals( element ) ) {
			// Match this trunk
			
			return this;
		}
		
		// Search the children
		
		for ( int i = 0, n = this.contents.size(); i < n; i++ ) {
			// Spin over our contents and find the contents of Elements only
			
			if ( ( o = this.contents.elementAt( i ) ) instanceof Element ) {
				// Test any element content
				
				if ( ( e = ( (Element) o ).find( element ) ) != null ) {
					// Match any element below
					
					break;
				}
			}
		}
		
		return e;
	}
	
	/**
	 * Provides opening markup.
	 * @return the opening markup for this element as StringBuffer.
	 */
	 
	@Override
	protected StringBuffer open() {
		// Example for name "a" with no attributes: "<a>" when plain, "<a>\r\n" once content has
		// been added.
		return this.compound ?
			new StringBuffer().append( TAG_L ).append( this.name ).append( this.attributeList() ).append( TAG_R ).append( CR ).append( LF ) :
			new StringBuffer().append( TAG_L ).append( this.name ).append( this.attributeList() ).append( TAG_R )
		;
	}
	
	
	
	/**
	 * Get the string content of the whole element. Call recursively iterates through all element content.
	 * Use toString() judiciously.
	 *
	 * @return the element as a big ol' string buffer.
	 */
	 
	@Override
	public String toString() {
		// Example: new Element("a", "x") gives "<a>x</a>\r\n". An empty contents list falls back
		// to the self-closing form of EmptyElement.
		return this.contents.size() > 0 ?
			this.open().append( this.contents() ).append( this.close() ).toString() :
			super.open().toString();
	}
}
