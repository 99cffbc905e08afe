/*
 * Declares the typed XmlBeans view of a config document, which holds one Config, and each Config
 * holds an ordered sequence of Section children. Work starts in ConfigDocument.Factory, which
 * parses or creates the whole document against the static type. getConfig or addNewConfig then
 * reaches the single Config, and the Section accessors on Config walk or edit its children. Both
 * type fields find their type system through classes cached in ConfigDocumentClassHelper, under a
 * different type system name from the one Choice uses.
 */
package com.dalrevel.xmlconfig;

/**
 * Extends XmlObject directly; its only content accessors are the three for Config, which take no
 * index, unlike the array accessors on Config.
 */
public interface ConfigDocument extends org.apache.xmlbeans.XmlObject {
    /**
     * Resolved once at interface initialization. ConfigDocumentClassHelper.loadClass runs only
     * while configDocumentClass is null, and the Class is stored there. Its class loader lets
     * typeSystemForClassLoader find the named type system, and resolveHandle then selects this
     * type from it. Depends names the same type system. If the class cannot be loaded, the
     * NoClassDefFoundError from loadClass stops ConfigDocument from initializing.
     */
    public static final org.apache.xmlbeans.SchemaType type = (org.apache.xmlbeans.SchemaType)
        org.apache.xmlbeans.XmlBeans
            .typeSystemForClassLoader(
                (ConfigDocumentClassHelper.configDocumentClass
                    == null
                        ? (ConfigDocumentClassHelper.configDocumentClass = ConfigDocumentClassHelper.loadClass(
                            "com.dalrevel.xmlconfig.ConfigDocument"))
                        : ConfigDocumentClassHelper.configDocumentClass).getClassLoader(),
                "schemaorg_apache_xmlbeans.system.sFF087771732BF089CA96AC838F11EE43")
            .resolveHandle("config80c5doctype");

    /**
     * Takes no index, unlike Config's Section accessors, because the document has a single Config
     * slot.
     */
    public com.dalrevel.xmlconfig.ConfigDocument.Config getConfig();

    /**
     * Replaces the Config with the given one; use addNewConfig instead when starting from an empty
     * document.
     */
    public void setConfig(com.dalrevel.xmlconfig.ConfigDocument.Config config);

    /**
     * Creates an empty Config in the document and returns it, the usual next step after
     * Factory.newInstance() and before adding sections.
     */
    public com.dalrevel.xmlconfig.ConfigDocument.Config addNewConfig();

    public static final class Factory {
        /**
         * Returns an empty document with no Config yet; call addNewConfig on it before touching
         * any sections. Null means default XmlOptions.
         */
        public static com.dalrevel.xmlconfig.ConfigDocument newInstance() {
            return (com.dalrevel.xmlconfig.ConfigDocument)
                org.apache.xmlbeans.XmlBeans.getContextTypeLoader().newInstance(type, null);
        }

        public static com.dalrevel.xmlconfig.ConfigDocument newInstance(
            org.apache.xmlbeans.XmlOptions xmlOptions) {
            return (com.dalrevel.xmlconfig.ConfigDocument)
                org.apache.xmlbeans.XmlBeans.getContextTypeLoader().newInstance(type, xmlOptions);
        }

        /** @param xmlAsString the string value to parse */
        public static com.dalrevel.xmlconfig.ConfigDocument parse(java.lang.String xmlAsString)
            throws org.apache.xmlbeans.XmlException {
            // Each parse overload hands type to the context type loader so the result can be cast
            // to ConfigDocument; syntax errors surface as XmlException, and null means default
            // options. A typical read is parse(file).getConfig().getSectionArray().
            return (com.dalrevel.xmlconfig.ConfigDocument)
                org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse(xmlAsString, type, null);
        }

        public static com.dalrevel.xmlconfig.ConfigDocument parse(
            java.lang.String xmlAsString,
            org.apache.xmlbeans.XmlOptions xmlOptions)
            throws org.apache.xmlbeans.XmlException {
            return (com.dalrevel.xmlconfig.ConfigDocument)
                org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse(xmlAsString, type, xmlOptions);
        }

        /** @param file the file from which to load an xml document */
        public static com.dalrevel.xmlconfig.ConfigDocument parse(java.io.File file)
            throws org.apache.xmlbeans.XmlException, java.io.IOException {
            // File reads can also fail with IOException, which stays separate from XML errors.
            return (com.dalrevel.xmlconfig.ConfigDocument)
                org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse(file, type, null);
        }

        public static com.dalrevel.xmlconfig.ConfigDocument parse(
            java.io.File file,
            org.apache.xmlbeans.XmlOptions xmlOptions)
            throws org.apache.xmlbeans.XmlException, java.io.IOException {
            return (com.dalrevel.xmlconfig.ConfigDocument)
                org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse(file, type, xmlOptions);
        }

        /** @param u the url from which to load an xml document */
        public static com.dalrevel.xmlconfig.ConfigDocument parse(java.net.URL u)
            throws org.apache.xmlbeans.XmlException, java.io.IOException {
            // Fetches the document from the URL; connection or read problems come back as
            // IOException.
            return (com.dalrevel.xmlconfig.ConfigDocument)
                org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse(u, type, null);
        }

        public static com.dalrevel.xmlconfig.ConfigDocument parse(
            java.net.URL u,
            org.apache.xmlbeans.XmlOptions xmlOptions)
            throws org.apache.xmlbeans.XmlException, java.io.IOException {
            return (com.dalrevel.xmlconfig.ConfigDocument)
                org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse(u, type, xmlOptions);
        }

        /** @param is the inputstream to load an xml document from */
        public static com.dalrevel.xmlconfig.ConfigDocument parse(java.io.InputStream is)
            throws org.apache.xmlbeans.XmlException, java.io.IOException {
            return (com.dalrevel.xmlconfig.ConfigDocument)
                org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse(is, type, null);
        }

        /**
         * Passes xmlOptions through unchanged; every two-argument overload here differs from its
         * one-argument twin only in this.
         */
        public static com.dalrevel.xmlconfig.ConfigDocument parse(
            java.io.InputStream is,
            org.apache.xmlbeans.XmlOptions xmlOptions)
            throws org.apache.xmlbeans.XmlException, java.io.IOException {
            return (com.dalrevel.xmlconfig.ConfigDocument)
                org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse(is, type, xmlOptions);
        }

        /** @param r the reader from which to load an xml document */
        public static com.dalrevel.xmlconfig.ConfigDocument parse(java.io.Reader r)
            throws org.apache.xmlbeans.XmlException, java.io.IOException {
            return (com.dalrevel.xmlconfig.ConfigDocument)
                org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse(r, type, null);
        }

        public static com.dalrevel.xmlconfig.ConfigDocument parse(
            java.io.Reader r,
            org.apache.xmlbeans.XmlOptions xmlOptions)
            throws org.apache.xmlbeans.XmlException, java.io.IOException {
            return (com.dalrevel.xmlconfig.ConfigDocument)
                org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse(r, type, xmlOptions);
        }

        /** @param sr the XMLStreamReader to load an xml document from */
        public static com.dalrevel.xmlconfig.ConfigDocument parse(javax.xml.stream.XMLStreamReader sr)
            throws org.apache.xmlbeans.XmlException {
            // Reads events from an existing StAX XMLStreamReader, so no IOException is declared
            // for this source.
            return (com.dalrevel.xmlconfig.ConfigDocument)
                org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse(sr, type, null);
        }

        public static com.dalrevel.xmlconfig.ConfigDocument parse(
            javax.xml.stream.XMLStreamReader sr,
            org.apache.xmlbeans.XmlOptions xmlOptions)
            throws org.apache.xmlbeans.XmlException {
            return (com.dalrevel.xmlconfig.ConfigDocument)
                org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse(sr, type, xmlOptions);
        }

        /** @param node the Node to load an xml document from */
        public static com.dalrevel.xmlconfig.ConfigDocument parse(org.w3c.dom.Node node)
            throws org.apache.xmlbeans.XmlException {
            // Builds the document from an existing DOM node instead of from text.
            return (com.dalrevel.xmlconfig.ConfigDocument)
                org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse(node, type, null);
        }

        public static com.dalrevel.xmlconfig.ConfigDocument parse(
            org.w3c.dom.Node node,
            org.apache.xmlbeans.XmlOptions xmlOptions)
            throws org.apache.xmlbeans.XmlException {
            return (com.dalrevel.xmlconfig.ConfigDocument)
                org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse(node, type, xmlOptions);
        }

        public static com.dalrevel.xmlconfig.ConfigDocument parse(org.apache.xmlbeans.xml.stream.XMLInputStream xis)
            throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
            // Takes the older XmlBeans XMLInputStream, whose read failures arrive as
            // XMLStreamException.
            return (com.dalrevel.xmlconfig.ConfigDocument)
                org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse(xis, type, null);
        }

        public static com.dalrevel.xmlconfig.ConfigDocument parse(
            org.apache.xmlbeans.xml.stream.XMLInputStream xis,
            org.apache.xmlbeans.XmlOptions xmlOptions)
            throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
            return (com.dalrevel.xmlconfig.ConfigDocument)
                org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse(xis, type, xmlOptions);
        }

        public static org.apache.xmlbeans.xml.stream.XMLInputStream newValidatingXMLInputStream(
            org.apache.xmlbeans.xml.stream.XMLInputStream xis)
            throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
            // Returns a wrapper around xis that is validated against type as it is read, not a
            // parsed document.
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
     * Config extends plain XmlObject, and its content is the Section sequence below.
     */
    public static interface Config extends org.apache.xmlbeans.XmlObject {
        /**
         * Same lookup as ConfigDocument.type, but for the nested interface, loaded by its binary
         * name ConfigDocument$Config because Class.forName would not find the dotted form. Its
         * Class is cached in configConfigClass, separate from configDocumentClass.
         */
        public static final org.apache.xmlbeans.SchemaType type = (org.apache.xmlbeans.SchemaType)
            org.apache.xmlbeans.XmlBeans
                .typeSystemForClassLoader(
                    (ConfigDocumentClassHelper.configConfigClass
                        == null
                            ? (ConfigDocumentClassHelper.configConfigClass = ConfigDocumentClassHelper.loadClass(
                                "com.dalrevel.xmlconfig.ConfigDocument$Config"))
                            : ConfigDocumentClassHelper.configConfigClass).getClassLoader(),
                    "schemaorg_apache_xmlbeans.system.sFF087771732BF089CA96AC838F11EE43")
                .resolveHandle("config8927elemtype");

        /**
         * Returns every Section in document order; indexes for the int overloads run from 0 to
         * sizeOfSectionArray() - 1.
         */
        public com.dalrevel.xmlconfig.Section[] getSectionArray();

        public com.dalrevel.xmlconfig.Section getSectionArray(int i);

        public int sizeOfSectionArray();

        public void setSectionArray(com.dalrevel.xmlconfig.Section[] sectionArray);

        /**
         * Replaces the Section at position i only; the array form above replaces the whole
         * sequence.
         */
        public void setSectionArray(int i, com.dalrevel.xmlconfig.Section section);

        /**
         * Creates an empty Section at position i and returns it; the Section that was at i and
         * those after it each move up one, so inserting at 0 into [s1, s2] yields [new, s1, s2].
         */
        public com.dalrevel.xmlconfig.Section insertNewSection(int i);

        /**
         * Appends an empty Section after the last one and returns it for filling in.
         */
        public com.dalrevel.xmlconfig.Section addNewSection();

        /**
         * Removal shifts later sections down one place, so remove several by index from highest to
         * lowest.
         */
        public void removeSection(int i);

        /**
         * Config.Factory can only create empty instances; a Config read from XML comes through
         * ConfigDocument.Factory.parse and getConfig.
         */
        public static final class Factory {
            public static com.dalrevel.xmlconfig.ConfigDocument.Config newInstance() {
                return (com.dalrevel.xmlconfig.ConfigDocument.Config)
                    org.apache.xmlbeans.XmlBeans.getContextTypeLoader().newInstance(type, null);
            }

            public static com.dalrevel.xmlconfig.ConfigDocument.Config newInstance(
                org.apache.xmlbeans.XmlOptions xmlOptions) {
                return (com.dalrevel.xmlconfig.ConfigDocument.Config)
                    org.apache.xmlbeans.XmlBeans.getContextTypeLoader().newInstance(type, xmlOptions);
            }

            private Factory() { } // No instance of this class allowed
        }
    }
}
