/*
 * Reads the achievements XML resource into Achievement definitions using an XmlPullParser. parse
 * moves forward to the <achievements> element and calls readAchievement for each entry inside it.
 * readAchievement reads the known child tags through readInteger and readText and passes unknown
 * tags to skip. Each reader leaves the parser on the end tag it consumed, so the caller's next()
 * moves past it. The caller calls close after parse to release the resource parser.
 */
package com.fenvilia.FLSSync.tabs.user.achievements;

import android.content.res.XmlResourceParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class AchievementsXmlParser {

    private XmlResourceParser parser;
    /**
     * A null namespace makes require accept the tag in any namespace.
     */
    private final String ns = null;
    private final String ACHIEVEMENT_TAG = "achievement";
    private final String ACHIEVEMENTS_TAG = "achievements";
    private final String ID_TAG = "id";
    private final String LEVEL_TAG = "level";
    private final String NAME_TAG = "name";
    private final String DESC_TAG = "description";
    private final String NEXT_LEVEL_TAG = "nextLevel";
    private final String REWARD_TAG = "reward";

    public AchievementsXmlParser(XmlResourceParser parser) {
        this.parser = parser;
    }

    private Achievement readAchievement() throws IOException, XmlPullParserException {
        Integer id = null;
        Integer level = null;
        String name = null;
        String description = null;
        Integer nextLevel = null;
        Integer reward = null;

        // Child tags are consumed fully by the readers or by skip, so the first END_TAG seen here
        // is this entry's own closing tag.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }

            String tagName = parser.getName();
            if (tagName.equals(ID_TAG)) {
                id = readInteger(ID_TAG);
            } else if (tagName.equals(LEVEL_TAG)) {
                level = readInteger(LEVEL_TAG);
            } else if (tagName.equals(NAME_TAG)) {
                name = readText(NAME_TAG);
            } else if (tagName.equals(DESC_TAG)) {
                description = readText(DESC_TAG);
            } else if (tagName.equals(NEXT_LEVEL_TAG)) {
                nextLevel = readInteger(NEXT_LEVEL_TAG);
            } else if (tagName.equals(REWARD_TAG)) {
                reward = readInteger(REWARD_TAG);
            } else {
                skip();
            }
        }
        // A field whose tag is missing stays null, and the value is stored as it is.
        return new Achievement(id, level, name, description, nextLevel, reward);
    }

    private Integer readInteger(String tagName) throws IOException, XmlPullParserException {
        // require throws XmlPullParserException unless the parser is on exactly this start tag; it
        // is checked again on the end tag after reading.
        parser.require(XmlPullParser.START_TAG, ns, tagName);
        Integer result = readInteger();
        parser.require(XmlPullParser.END_TAG, ns, tagName);
        return result;
    }

    private String readText(String tagName) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, ns, tagName);
        String result = readText();
        parser.require(XmlPullParser.END_TAG, ns, tagName);
        return result;
    }

    /**
     * An empty element such as <name/> gives "", and the parser is then already on the end tag, so
     * the caller's require still passes.
     */
    private String readText() throws IOException, XmlPullParserException {
        String result = "";
        if (parser.next() == XmlPullParser.TEXT) {
            result = parser.getText();
            parser.nextTag();
        }
        return result;
    }

    /**
     * An empty element reaches parseInt(""), and text with surrounding spaces also fails, so both
     * throw NumberFormatException.
     */
    private Integer readInteger() throws IOException, XmlPullParserException {
        String result = "";
        if (parser.next() == XmlPullParser.TEXT) {
            result = parser.getText();
            parser.nextTag();
        }
        return Integer.parseInt(result);
    }

    public List parse() throws XmlPullParserException, IOException {
        // A raw list; the fragment receives it as List<Achievement>.
        List achievements = new ArrayList<Achievement>();
        while (parser.next() != XmlPullParser.END_DOCUMENT) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals(ACHIEVEMENTS_TAG)) {
                // Runs until </achievements>, with each call to readAchievement reading one entry
                // up to its closing tag.
                while (parser.next() != XmlPullParser.END_TAG) {
                    achievements.add(readAchievement());
                }
            } else {
                skip();
            }
        }
        return achievements;
    }

    /**
     * Must start on a start tag and ends on its matching end tag. For <extra><a/></extra>, depth
     * goes from 1 to 2 at <a>, back to 1 at </a>, and to 0 at </extra>.
     */
    private void skip() throws XmlPullParserException, IOException {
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

    /**
     * Releases the resource parser; the fragment calls this right after parse succeeds.
     */
    public void close() {
        this.parser.close();
    }
}
