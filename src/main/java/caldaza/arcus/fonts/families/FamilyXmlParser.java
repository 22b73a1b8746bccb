/*
 * Reads a fonts.xml stream with a pull parser into a list of FamilyEntry objects, one per family
 * element under the familyset root. Each reader method must be entered on its own start tag and
 * returns after consuming the matching end tag, so the caller's loop resumes at the next sibling.
 * Unknown elements at any level are passed over whole by skipTag, and only the text of name and
 * file elements is kept.
 */
package caldaza.arcus.fonts.families;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * XML parser for font family definitions
 */
public class FamilyXmlParser {

    /**
     * The stream is closed in finally, even when parsing throws.
     */
    public static List<FamilyEntry> parse(InputStream in) throws XmlPullParserException, IOException {
        try {
            XmlPullParser parser = Xml.newPullParser();
            // A null encoding lets the parser detect the encoding itself.
            parser.setInput(in, null);
            // Moves past the XML declaration and whitespace to the first start tag, which
            // readFamilies requires to be familyset.
            parser.nextTag();
            return readFamilies(parser);
        } finally {
            in.close();
        }
    }

    private static List<FamilyEntry> readFamilies(XmlPullParser parser) throws XmlPullParserException, IOException {
        List<FamilyEntry> entries = new ArrayList<>();

        // "familyset" is the root tag of fonts.xml file
        String ns = null;
        // Throws XmlPullParserException if the root element is not familyset.
        parser.require(XmlPullParser.START_TAG, ns, "familyset");

        // Child readers consume whole elements, so the first END_TAG reached here is the closing
        // familyset tag.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            // "family" is the second level tag in fonts.xml file
            if (name.equals("family")) {
                entries.add(readFamily(parser));
            } else {
                skipTag(parser);
            }
        }
        return entries;
    }

    /**
     * A family with no nameset or fileset keeps the empty default lists. If one appears twice, the
     * later one replaces the earlier.
     */
    private static FamilyEntry readFamily(XmlPullParser parser) throws XmlPullParserException, IOException {
        FamilyEntry entry = new FamilyEntry();

        // "family" is the second level tag of fonts.xml file
        String ns = null;
        parser.require(XmlPullParser.START_TAG, ns, "family");
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals("nameset")) {
                entry.names = readNameSet(parser);
            } else if (name.equals("fileset")) {
                entry.files = readFileSet(parser);
            } else {
                skipTag(parser);
            }
        }
        return entry;
    }

    private static List<String> readNameSet(XmlPullParser parser) throws XmlPullParserException, IOException {
        List<String> names = new ArrayList<>();
        String ns = null;
        parser.require(XmlPullParser.START_TAG, ns, "nameset");
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }

            String name = parser.getName();
            if (name.equals("name")) {
                names.add(readText(parser));
            } else {
                skipTag(parser);
            }
        }
        return names;
    }

    private static List<String> readFileSet(XmlPullParser parser) throws XmlPullParserException, IOException {
        List<String> files = new ArrayList<>();
        String ns = null;
        parser.require(XmlPullParser.START_TAG, ns, "fileset");
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals("file")) {
                files.add(readText(parser));
            } else {
                skipTag(parser);
            }
        }
        return files;
    }

    /**
     * For an empty element such as <name/>, the next event is the end tag and "" is returned.
     * Either way the parser ends on the element's end tag.
     */
    private static String readText(XmlPullParser parser) throws IOException, XmlPullParserException {
        String result = "";
        if (parser.next() == XmlPullParser.TEXT) {
            result = parser.getText();
            // Steps from the text to the closing tag so the caller's loop continues after this
            // element.
            parser.nextTag();
        }
        return result;
    }


    /**
     * Throws IllegalStateException unless the parser sits on a start tag.
     */
    private static void skipTag(XmlPullParser parser) throws XmlPullParserException, IOException {
        if (parser.getEventType() != XmlPullParser.START_TAG) {
            throw new IllegalStateException();
        }
        // Counts nesting until the matching end tag: for <a><b/></a>, depth goes 1, 2, 1, 0, and
        // the loop stops on </a>.
        int depth = 1;
        while (depth != 0) {
            switch (parser.next()) {
                case XmlPullParser.END_TAG:
                    depth--;
                    break;
                case XmlPullParser.START_TAG:
                    depth++;
                    break;
            }
        }
    }

    /**
     * Both lists start empty rather than null, so entries built from sparse XML can still be read
     * safely.
     */
    public static class FamilyEntry {

        /**
         * In document order; the first name is what primaryName returns.
         */
        public List<String> names = new ArrayList<>();

        // List for the files in current font family
        public List<String> files = new ArrayList<>();

        /**
         * @return First name of the font family, or null if it has none
         */
        public String primaryName() {
            return names == null || names.isEmpty() ? null : names.get(0);
        }
    }
}
