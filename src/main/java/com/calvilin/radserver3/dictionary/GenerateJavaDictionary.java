/*
 * Generates the source text of a Java class that lists one vendor's RADIUS attributes from a
 * dictionary. The constructor fixes the dictionary and the vendor id, and an optional package name
 * can be set before generation. generateJava builds the text in a buffer: a header, a VENDORID
 * constant, a constructor that registers the class with VendorSpecific, and one int constant per
 * attribute with a trailing comment naming its data type. main reads a FreeRadius dictionary file
 * named by the first argument and prints the class for the vendor named by the second.
 */
package com.calvilin.radserver3.dictionary;

import java.util.Iterator;

public class GenerateJavaDictionary
  {
    private RADIUSDictionary dict;
    private StringBuffer sb;
    private String packageName;

    int vendorId;

    public GenerateJavaDictionary(RADIUSDictionary dict, int vendorId)
      {
        this.dict = dict;
        this.vendorId = vendorId;
      }

    public void setPackageName(String packageName)
      {
        this.packageName = packageName;
      }

    public String generateJava()
      {
        String vendorName = dict.getVendorName(vendorId);
        // An unknown vendor yields null, and no text is generated.
        if (vendorName == null)
            return null;

        // The vendor is selected on the dictionary before the attribute iteration and tag lookups
        // that follow.
        dict.setVendorId(vendorId);

        sb = new StringBuffer();

        // Without a package name, the generated class has no package statement.
        if (packageName != null)
          {
            sb.append("package ").append(packageName).append(";\n\n");
          }

        sb.append("import java.io.*;\n\n");

        sb.append("/**\n")
          .append(" * ").append(vendorName).append(" Vendor-Specific RADIUS Attributes.\n")
          .append(" */\n\n");

        sb.append("public class ").append(vendorName).append(" implements Serializable\n{\n");

        sb.append("\tpublic static final int VENDORID = ").append(vendorId).append(";\n\n");
        sb.append("\tpublic ").append(vendorName).append("()\n\t{\n");
        sb.append("\t\tVendorSpecific.addVendor(getClass().getName(), VENDORID);\n\t}\n\n");

        Iterator itr = dict.attributeIterator();
        while (itr.hasNext())
          {
            // Hyphens become underscores so the name is a legal Java identifier; the tag is then
            // looked up with that converted name.
            String attrName = ((String)itr.next()).replace('-', '_');
            int tag = dict.getTag(attrName);
            sb.append("\tpublic static final int ").append(attrName).append(" = ").append(tag);
            sb.append(";\t// ").append(translateDataType(dict.getDataType(tag))).append("\n");
          }

        sb.append("}\n");
        return sb.toString();
      }

    /**
     * Turns a data type code into the text for each constant's trailing comment; for example, the
     * tunnel flag combined with STRING gives "tunnel & string".
     */
    private String translateDataType(int dataType)
      {
        String prefix = "";

        // Bit 0x20 marks a tunnel attribute; strip it before looking at the base type.
        if ((dataType & RADIUSDictionary.TUNNEL) == RADIUSDictionary.TUNNEL)
          {
            prefix = "tunnel & ";
            dataType = dataType & ~RADIUSDictionary.TUNNEL;
          }

        String answer;
        switch (dataType)
          {
          case RADIUSDictionary.INTEGER:
              answer = prefix + "interger";
              break;
          case RADIUSDictionary.DATE:
              answer = prefix + "date";
              break;
          case RADIUSDictionary.STRING:
              answer = prefix + "string";
              break;
          case RADIUSDictionary.OCTETS:
              answer = prefix + "octets";
              break;
          case 0:
              answer = prefix + "unknown";
              break;
          case 16:
              answer = prefix + "date";
              break;
          default:
              answer = "illegal value";
          }
        return answer;
      }

    public static void main(String[] args)
      {
        // args[0] is the dictionary file and args[1] the vendor name; both must be given.
        String fileName = args[0];
        try
          {
            FreeRadius fr = new FreeRadius(fileName);
            fr.read();

            GenerateJavaDictionary gjd = new GenerateJavaDictionary(fr, fr.getVendorId(args[1]));
            gjd.setPackageName("com.calvilin.radserver3");

            // Prints "null" when the vendor name is not found in the dictionary.
            System.out.println(gjd.generateJava());
          }
        catch (Exception e)
          {
            e.printStackTrace();
          }
      }
  }
