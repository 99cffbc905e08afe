/*
 * Declares the typed XmlBeans view of the Choice schema type: an ordered sequence of Option
 * children, where each Option is an XmlToken value carrying selected, default and generated
 * attributes. Every entry point funnels into XmlBeans. The static type field resolves the schema
 * type once through the class loader cached in ChoiceClassHelper. Each Factory method hands that
 * type, plus the caller's XmlOptions or null, to the context type loader and casts what comes
 * back. Option repeats the pattern with its own type field and Factory, resolved from the same
 * type system name.
 */
package com.dalrevel.xmlconfig;

/**
 * Because Choice extends ItemBase, code written against ItemBase also accepts a Choice; the Option
 * accessors below are what this interface adds.
 */
public interface Choice extends com.dalrevel.xmlconfig.ItemBase {
    /**
     * Initialized once with the interface. The ternary calls ChoiceClassHelper.loadClass only
     * while the cached Class is still null and stores the result there. Its class loader is then
     * used, so typeSystemForClassLoader searches the loader that holds Choice rather than
     * whichever loader is current, and resolveHandle picks this type out of that type system. If
     * Class.forName fails, loadClass rethrows it as a NoClassDefFoundError with the
     * ClassNotFoundException as cause, Choice fails to initialize, and every Factory call fails
     * with it.
     */
    public static final org.apache.xmlbeans.SchemaType type = (org.apache.xmlbeans.SchemaType)
        org.apache.xmlbeans.XmlBeans
            .typeSystemForClassLoader(
                (ChoiceClassHelper.choiceClass
                    == null
                        ? (ChoiceClassHelper.choiceClass = ChoiceClassHelper.loadClass(
                            "com.dalrevel.xmlconfig.Choice"))
                        : ChoiceClassHelper.choiceClass).getClassLoader(),
                "schemaorg_apache_xmlbeans.system.sF86913FC5E7268E67632D296879D11C1")
            .resolveHandle("choice80dbtype");

    /**
     * Returns all Option children at once, in document order; the int overloads and
     * sizeOfOptionArray work on positions in that same order.
     */
    public com.dalrevel.xmlconfig.Choice.Option[] getOptionArray();

    /**
     * Valid positions run from 0 to sizeOfOptionArray() - 1; with three options, index 2 is the
     * last one.
     */
    public com.dalrevel.xmlconfig.Choice.Option getOptionArray(int i);

    public int sizeOfOptionArray();

    /**
     * Replaces the whole Option sequence with the given array, whereas the overload below swaps a
     * single position.
     */
    public void setOptionArray(com.dalrevel.xmlconfig.Choice.Option[] optionArray);

    public void setOptionArray(
        int i,
        com.dalrevel.xmlconfig.Choice.Option option);

    /**
     * Creates an empty Option at position i and returns it for the caller to fill in; the option
     * previously at i and those after it move up one place, so inserting at 1 into [a, b] yields
     * [a, new, b].
     */
    public com.dalrevel.xmlconfig.Choice.Option insertNewOption(int i);

    /**
     * Appends an empty Option after the last one and returns it; with no options yet it becomes
     * index 0.
     */
    public com.dalrevel.xmlconfig.Choice.Option addNewOption();

    /**
     * Later options shift down one place after a removal, so when removing several by index, go
     * from the highest index to the lowest; removing 0 then 1 from [a, b, c] would drop a and c,
     * not a and b.
     */
    public void removeOption(int i);

    public static final class Factory {
        /**
         * Creates a new, empty Choice of this schema type that belongs to no parsed document; null
         * selects the default XmlOptions.
         */
        public static com.dalrevel.xmlconfig.Choice newInstance() {
            return (com.dalrevel.xmlconfig.Choice)
                org.apache.xmlbeans.XmlBeans.getContextTypeLoader().newInstance(type, null);
        }

        public static com.dalrevel.xmlconfig.Choice newInstance(
            org.apache.xmlbeans.XmlOptions xmlOptions) {
            return (com.dalrevel.xmlconfig.Choice)
                org.apache.xmlbeans.XmlBeans.getContextTypeLoader().newInstance(type, xmlOptions);
        }

        /** @param xmlAsString the string value to parse */
        public static com.dalrevel.xmlconfig.Choice parse(java.lang.String xmlAsString)
            throws org.apache.xmlbeans.XmlException {
            // Every parse overload passes type so the loader builds a Choice, and the cast relies
            // on the loader returning an instance of that type. Malformed XML is reported as
            // XmlException, and the single-argument forms pass null, meaning default options.
            return (com.dalrevel.xmlconfig.Choice)
                org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse(xmlAsString, type, null);
        }

        /**
         * Identical to the form above except that xmlOptions reaches the loader, which is how a
         * caller changes load behaviour for one call.
         */
        public static com.dalrevel.xmlconfig.Choice parse(
            java.lang.String xmlAsString,
            org.apache.xmlbeans.XmlOptions xmlOptions)
            throws org.apache.xmlbeans.XmlException {
            return (com.dalrevel.xmlconfig.Choice)
                org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse(xmlAsString, type, xmlOptions);
        }

        /** @param file the file from which to load an xml document */
        public static com.dalrevel.xmlconfig.Choice parse(java.io.File file)
            throws org.apache.xmlbeans.XmlException, java.io.IOException {
            // Reads the document from the file system; I/O failures come back as IOException, kept
            // apart from XML errors in XmlException.
            return (com.dalrevel.xmlconfig.Choice)
                org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse(file, type, null);
        }

        public static com.dalrevel.xmlconfig.Choice parse(
            java.io.File file,
            org.apache.xmlbeans.XmlOptions xmlOptions)
            throws org.apache.xmlbeans.XmlException, java.io.IOException {
            return (com.dalrevel.xmlconfig.Choice)
                org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse(file, type, xmlOptions);
        }

        /** @param u the url from which to load an xml document */
        public static com.dalrevel.xmlconfig.Choice parse(java.net.URL u)
            throws org.apache.xmlbeans.XmlException, java.io.IOException {
            // Fetches the document from the URL; connection or read failures surface as
            // IOException.
            return (com.dalrevel.xmlconfig.Choice)
                org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse(u, type, null);
        }

        public static com.dalrevel.xmlconfig.Choice parse(
            java.net.URL u,
            org.apache.xmlbeans.XmlOptions xmlOptions)
            throws org.apache.xmlbeans.XmlException, java.io.IOException {
            return (com.dalrevel.xmlconfig.Choice)
                org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse(u, type, xmlOptions);
        }

        /** @param is the inputstream to load an xml document from */
        public static com.dalrevel.xmlconfig.Choice parse(java.io.InputStream is)
            throws org.apache.xmlbeans.XmlException, java.io.IOException {
            // XmlBeans decodes the bytes from the stream itself, whereas the Reader overload below
            // receives characters that are already decoded.
            return (com.dalrevel.xmlconfig.Choice)
                org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse(is, type, null);
        }

        public static com.dalrevel.xmlconfig.Choice parse(
            java.io.InputStream is,
            org.apache.xmlbeans.XmlOptions xmlOptions)
            throws org.apache.xmlbeans.XmlException, java.io.IOException {
            return (com.dalrevel.xmlconfig.Choice)
                org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse(is, type, xmlOptions);
        }

        /** @param r the reader from which to load an xml document */
        public static com.dalrevel.xmlconfig.Choice parse(java.io.Reader r)
            throws org.apache.xmlbeans.XmlException, java.io.IOException {
            return (com.dalrevel.xmlconfig.Choice)
                org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse(r, type, null);
        }

        public static com.dalrevel.xmlconfig.Choice parse(
            java.io.Reader r,
            org.apache.xmlbeans.XmlOptions xmlOptions)
            throws org.apache.xmlbeans.XmlException, java.io.IOException {
            return (com.dalrevel.xmlconfig.Choice)
                org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse(r, type, xmlOptions);
        }

        /** @param sr the XMLStreamReader to load an xml document from */
        public static com.dalrevel.xmlconfig.Choice parse(javax.xml.stream.XMLStreamReader sr)
            throws org.apache.xmlbeans.XmlException {
            // Consumes events from an existing StAX XMLStreamReader, so only XmlException is
            // declared and no IOException.
            return (com.dalrevel.xmlconfig.Choice)
                org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse(sr, type, null);
        }

        public static com.dalrevel.xmlconfig.Choice parse(
            javax.xml.stream.XMLStreamReader sr,
            org.apache.xmlbeans.XmlOptions xmlOptions)
            throws org.apache.xmlbeans.XmlException {
            return (com.dalrevel.xmlconfig.Choice)
                org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse(sr, type, xmlOptions);
        }

        /** @param node the Node to load an xml document from */
        public static com.dalrevel.xmlconfig.Choice parse(org.w3c.dom.Node node)
            throws org.apache.xmlbeans.XmlException {
            // Builds the Choice from an existing DOM node instead of from text.
            return (com.dalrevel.xmlconfig.Choice)
                org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse(node, type, null);
        }

        public static com.dalrevel.xmlconfig.Choice parse(
            org.w3c.dom.Node node,
            org.apache.xmlbeans.XmlOptions xmlOptions)
            throws org.apache.xmlbeans.XmlException {
            return (com.dalrevel.xmlconfig.Choice)
                org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse(node, type, xmlOptions);
        }

        public static com.dalrevel.xmlconfig.Choice parse(org.apache.xmlbeans.xml.stream.XMLInputStream xis)
            throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
            return (com.dalrevel.xmlconfig.Choice)
                org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse(xis, type, null);
        }

        public static com.dalrevel.xmlconfig.Choice parse(
            org.apache.xmlbeans.xml.stream.XMLInputStream xis,
            org.apache.xmlbeans.XmlOptions xmlOptions)
            throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
            return (com.dalrevel.xmlconfig.Choice)
                org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse(xis, type, xmlOptions);
        }

        /**
         * Returns a stream wrapping xis that the loader validates against type while it is read,
         * rather than a parsed Choice.
         */
        public static org.apache.xmlbeans.xml.stream.XMLInputStream newValidatingXMLInputStream(
            org.apache.xmlbeans.xml.stream.XMLInputStream xis)
            throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
            return org.apache.xmlbeans.XmlBeans.getContextTypeLoader().newValidatingXMLInputStream(xis, type, null);
        }

        public static org.apache.xmlbeans.xml.stream.XMLInputStream newValidatingXMLInputStream(
            org.apache.xmlbeans.xml.stream.XMLInputStream xis,
            org.apache.xmlbeans.XmlOptions xmlOptions)
            throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
            return org.apache.xmlbeans.XmlBeans.getContextTypeLoader().newValidatingXMLInputStream(xis, type, xmlOptions);
        }

        private Factory() { } // No instance of this class allowed
    }

    /**
     * Since Option extends XmlToken, its own text is a token value reached through the XmlToken
     * methods, and the accessors below cover only its three attributes.
     */
    public static interface Option extends org.apache.xmlbeans.XmlToken {
        /**
         * Resolved like Choice.type, but Class.forName needs the binary name of the nested
         * interface, Choice$Option with a dollar sign; a dotted Choice.Option would not be found
         * and Option would fail to initialize. Its Class is cached in its own helper field,
         * choiceOptionClass, so the two caches never overwrite each other.
         */
        public static final org.apache.xmlbeans.SchemaType type = (org.apache.xmlbeans.SchemaType)
            org.apache.xmlbeans.XmlBeans
                .typeSystemForClassLoader(
                    (ChoiceClassHelper.choiceOptionClass
                        == null
                            ? (ChoiceClassHelper.choiceOptionClass = ChoiceClassHelper.loadClass(
                                "com.dalrevel.xmlconfig.Choice$Option"))
                            : ChoiceClassHelper.choiceOptionClass).getClassLoader(),
                    "schemaorg_apache_xmlbeans.system.sF86913FC5E7268E67632D296879D11C1")
                .resolveHandle("optiona9eaelemtype");

        /**
         * The String form returns the attribute's text, while xgetSelected returns it as an
         * XmlToken that can be validated or set back through xsetSelected.
         */
        public java.lang.String getSelected();

        public org.apache.xmlbeans.XmlToken xgetSelected();

        /**
         * isSetSelected and unsetSelected let a caller test for and remove the attribute itself,
         * separately from reading its value.
         */
        public boolean isSetSelected();

        public void setSelected(java.lang.String selected);

        public void xsetSelected(org.apache.xmlbeans.XmlToken selected);

        public void unsetSelected();

        /**
         * getDefault returns a primitive boolean, which cannot signal absence on its own; check
         * isSetDefault first when absence matters.
         */
        public boolean getDefault();

        public org.apache.xmlbeans.XmlBoolean xgetDefault();

        public boolean isSetDefault();

        /**
         * The parameter is named xdefault because default is a reserved word in Java.
         */
        public void setDefault(boolean xdefault);

        public void xsetDefault(org.apache.xmlbeans.XmlBoolean xdefault);

        public void unsetDefault();

        /**
         * The generated accessors follow the same get, xget, isSet, set, xset, unset layout as
         * default, with the same boolean types.
         */
        public boolean getGenerated();

        public org.apache.xmlbeans.XmlBoolean xgetGenerated();

        public boolean isSetGenerated();

        public void setGenerated(boolean generated);

        public void xsetGenerated(org.apache.xmlbeans.XmlBoolean generated);

        public void unsetGenerated();

        /**
         * Option.Factory offers newInstance only, with no parse methods, so an Option is usually
         * created in place with addNewOption or insertNewOption, or built standalone and then
         * passed to setOptionArray.
         */
        public static final class Factory {
            public static com.dalrevel.xmlconfig.Choice.Option newInstance() {
                return (com.dalrevel.xmlconfig.Choice.Option)
                    org.apache.xmlbeans.XmlBeans.getContextTypeLoader().newInstance(type, null);
            }

            public static com.dalrevel.xmlconfig.Choice.Option newInstance(
                org.apache.xmlbeans.XmlOptions xmlOptions) {
                return (com.dalrevel.xmlconfig.Choice.Option)
                    org.apache.xmlbeans.XmlBeans.getContextTypeLoader().newInstance(type, xmlOptions);
            }

            private Factory() { } // No instance of this class allowed
        }
    }
}
