/*
 * Parses an RSS XML stream into a list of FeedEntry objects using a pull parser. parse sets up the
 * parser and descends from rss to channel to item. Each reader consumes its element up to its own
 * end tag and passes unrecognized children to skip, which swallows whole subtrees. The title,
 * link, description and pubDate of each item become one FeedEntry, and other child tags are
 * dropped. The two date formats are static, so each new RssParser replaces the instances that all
 * others share.
 */
package androidx.legacy;

import android.util.Xml;

import it.lanrira.FeedEntry;

import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class RssParser {

    /**
     * A null namespace makes require() check only the event type and tag name, never the
     * namespace.
     */
    public static final String namespace = null;
    // Esempio: "Tue, 29 May 2012 14:26:00 +0000"
    public static SimpleDateFormat rfc822Format;

    // Esempio: "2012-05-29T14:26:00-05:00"
    public static SimpleDateFormat isoFormat;

    /**
     * Assigns the shared static formats, which are null until the first instance is built. The RFC
     * 822 pattern fixes Locale.US so English day and month names parse under any device locale,
     * while isoFormat uses the default locale.
     */
    public RssParser() {
        rfc822Format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.US);
        isoFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssX");
    }

    /**
     * Returns the entries of the rss channel and closes the stream in every case, including when
     * parsing throws.
     */
    public ArrayList parse(InputStream in) throws IOException, XmlPullParserException {
        ArrayList resultArray;
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            // A null encoding lets the parser detect the encoding from the XML declaration or byte
            // order mark.
            parser.setInput(in, null);
            // Advances to the root element's start tag so that readRss's require on rss can
            // succeed.
            parser.nextTag();
            resultArray = readRss(parser);
        } finally {
            in.close();
        }
        return resultArray;
    }

    /**
     * Loops until the matching end tag of rss. Every child is either read by readChannel or
     * skipped whole, so the next END_TAG at this level is the end tag of rss itself. If several
     * channel elements appear, only the last one's entries are returned; if there are none, the
     * list is empty.
     */
    public final ArrayList readRss(XmlPullParser parser) throws IOException, XmlPullParserException {
        ArrayList entries = new ArrayList();
        parser.require(XmlPullParser.START_TAG, namespace, "rss");
        while (parser.next() != XmlPullParser.END_TAG) {
            // Text and whitespace between child elements are passed over.
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            // Starts by looking for the channel tag
            if (name.equals("channel")) {
                entries = readChannel(parser);
            } else {
                skip(parser);
            }
        }
        return entries;
    }

    /**
     * Collects one FeedEntry for each item child, in document order; every other channel-level tag
     * is skipped whole.
     */
    public final ArrayList readChannel(XmlPullParser parser) throws IOException, XmlPullParserException {
        ArrayList entries = new ArrayList();
        parser.require(XmlPullParser.START_TAG, namespace, "channel");
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            // Starts by looking for the item tag
            if (name.equals("item")) {
                entries.add(readItem(parser));
            } else {
                skip(parser);
            }
        }
        return entries;
    }

    // Nel rss ci possono essere item con title, link, pubdate e description; gli altri tag vengono saltati
    public final FeedEntry readItem(XmlPullParser parser) throws XmlPullParserException, IOException {
        // Fields absent from the item stay null in its FeedEntry, and a tag repeated inside one
        // item keeps its last value.
        parser.require(XmlPullParser.START_TAG, namespace, "item");
        String title = null, link = null, description = null;
        Date pubDate = null;
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals("title")) {
                title = readTitle(parser);
            } else if (name.equals("link")) {
                link = readLink(parser);
            } else if (name.equals("description")) {
                description = readDescription(parser);
            } else if (name.equals("pubDate")) {
                pubDate = readPubDate(parser);
            } else {
                skip(parser);
            }
        }
        return new FeedEntry(title, link, description, pubDate);
    }

    /**
     * Each reader requires the start tag, reads the text with readText, then requires the end tag.
     * An element that holds nested markup instead of plain text fails that last check with an
     * XmlPullParserException.
     */
    public final String readTitle(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, namespace, "title");
        String title = readText(parser);
        parser.require(XmlPullParser.END_TAG, namespace, "title");
        return title;
    }

    public final String readLink(XmlPullParser parser) throws IOException, XmlPullParserException {
        String tag = "link";
        parser.require(XmlPullParser.START_TAG, namespace, tag);
        String link = readText(parser);
        parser.require(XmlPullParser.END_TAG, namespace, tag);
        if (link != null){
            int index = link.lastIndexOf("http://");
            if (index > 0) {
                link = link.substring(index);
            }
        }
        return link;
    }

    public final String readDescription(XmlPullParser parser) throws IOException, XmlPullParserException {
        String description = null;
        String tag = "description";
        parser.require(XmlPullParser.START_TAG, namespace, tag);
        description = readText(parser);
        parser.require(XmlPullParser.END_TAG, namespace, tag);
        return description;
    }

    public final Date readPubDate(XmlPullParser parser) throws IOException, XmlPullParserException {
        Date pubDate = null;
        String tag = "pubDate";
        parser.require(XmlPullParser.START_TAG, namespace, tag);
        String pubDateStr = readText(parser);
        parser.require(XmlPullParser.END_TAG, namespace, tag);
        // Tries the RFC 822 pattern first and the ISO pattern only if that one failed. When both
        // fail, each error is printed and null is returned. The empty string that readText gives
        // for an empty element fails both.
        if (pubDateStr != null) {
            try {
                pubDate = rfc822Format.parse(pubDateStr);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            if (pubDate == null) {
                try {
                    pubDate = isoFormat.parse(pubDateStr);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }
        return pubDate;
    }

    /**
     * Returns the element's text and moves past it with nextTag. For an empty element, next()
     * already lands on the end tag, so "" is returned and that end tag is left for the caller's
     * require.
     */
    public final String readText(XmlPullParser parser) throws IOException, XmlPullParserException {
        String result = "";
        if (parser.next() == XmlPullParser.TEXT) {
            result = parser.getText();
            parser.nextTag();
        }
        return result;
    }

    /**
     * Consumes the current element and all of its descendants, ending on its matching end tag, so
     * the caller's loop resumes at the next sibling. Depth counts open tags: for <a><b/></a> it
     * goes from 1 to 2 at <b>, back to 1 at </b> and to 0 at </a>.
     */
    public final void skip(XmlPullParser parser) throws IOException, XmlPullParserException {
        // Must be called on a start tag; any other event throws IllegalStateException.
        if (parser.getEventType() != XmlPullParser.START_TAG) {
            throw new IllegalStateException();
        }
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
}
