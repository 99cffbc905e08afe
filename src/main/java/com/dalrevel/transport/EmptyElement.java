package com.dalrevel.transport;

/**
 * Simple object library to support XML encoding.
 */
class EmptyElement {
	/*
	 * Define some charactery things
	 */
	
	public static final String EMPTY = "";
	
	public static final char BAR = '_';
		
	public static final char SPACE = ' ';
	
	public static final char TAG_C = '/';
	
	public static final char TAG_L = '<';
	
	public static final char TAG_R = '>';
	
	public static final char CR = '\r';
	
	public static final char LF = '\n';
	
	/**
	 * Our element name.
	 */
	 
	protected String name;
	
	/**
	 * Our attributes in an array of strings, format <code> name="value" </code>
	 */
	 
	protected String attributes[]; // name="value"
		
	/**
	 * Create a simple empty element.
	 *
	 * @param name the name of our element, must not be emptyness.
	 */
	
	public EmptyElement( String name ) {
		// A null attribute array means no attributes are written.
		this( name, null );
	}
	
	/**
	 * Creating an empty element with attribues. Pass an array
	 * of strings of the format <code> name="value" </code>.
	 *
	 * @param name the name of our element, must not be emptyness.
	 *
	 * @param attrs the attributes of our element.
	 */
	
	public EmptyElement( String name, String[] attrs ) {
		
		/*
		 * Construct with all bits supplied
		 */
		
		this.name = name;
		// The array is kept as passed, so later changes to it show up in the markup.
		this.attributes = attrs;
	}
	
	/**
	 * Creates proper attribute markup.
	 * @return attribute markup in a stringBuffer.
	 */
	 
	protected StringBuffer attributeList() {
		// Each attribute gets a leading space and is written as given, so {"a=\"1\"", "b=\"2\""}
		// gives ' a="1" b="2"'. A null array gives an empty buffer.
		StringBuffer b = new StringBuffer();
		
		if ( this.attributes != null ) {
			// add attributes
			
			for ( int i = 0, l = this.attributes.length; i < l; b.append( SPACE ).append( this.attributes[i++] ) );
			return b;
		}
		
		/*
		 * If no attributes we clean away.
		 */
		
		return b;
	}
	
	/**
	 * Provides properly formatted character closing markup.
	 * @return the closing markup for this element as a StringBuffer.
	 */
	 
	protected StringBuffer close() {
		// Every closing tag ends with CR LF, so each element ends its own line.
		return new StringBuffer().append( TAG_L ).append( TAG_C ).append( this.name ).append( TAG_R ).append( CR ).append( LF );
	}
	
	/**
	 * Provides opening markup.
	 * @return the opening markup for this element as StringBuffer.
	 */
	 
	protected StringBuffer open() {
		// Self-closing form, for example "<br/>\r\n" for name "br".
		return new StringBuffer().append( TAG_L ).append( this.name ).append( this.attributeList() ).append( TAG_C ).append( TAG_R ).append( CR ).append( LF );
	}
	
	/**
	 * Gets the string content of the whole element. Use this method with care.
	 *
	 * @return the element as a big ol' string buffer.
	 */
	 
	@Override
	public String toString() {
		return this.open().toString();
	}
}
