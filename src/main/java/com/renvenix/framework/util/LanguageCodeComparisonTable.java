/*
 * Maps a locale's language and country codes to an NCP language code, using pairs loaded from an
 * XML resource. A single shared instance is created on the first instance call; its constructor
 * parses the resource once through readItem, which adds one entry per item element.
 * getNcpLanguageCode then searches these entries in file order. A parse error is printed, and any
 * entries read before it are kept.
 */
package com.renvenix.framework.util;

import android.content.Context;
import android.content.res.XmlResourceParser;

import com.renvenix.framework.R;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 语言集 与 NCP 语言的对应表
 * Comparsion table between Language-Locale and NCP lan
 */
public class LanguageCodeComparisonTable
{
    final static String TAG = "SensorBaseView";
    final static boolean DEBUG = true;
    private static LanguageCodeComparisonTable languageCodeComparisonTable;

    /**
     * Held weakly and used only while the constructor parses the resource.
     */
    private WeakReference<Context> mContext = null;

    //语言集对应表项
    private List<LanguageCodeComparisonItem> mEntries = new ArrayList<LanguageCodeComparisonItem>();

    /**
     * Later calls return the first instance and ignore their context argument.
     */
    public static LanguageCodeComparisonTable instance(Context context)
    {
        if(languageCodeComparisonTable == null)
        {
            languageCodeComparisonTable = new LanguageCodeComparisonTable(context);
        }
        return languageCodeComparisonTable;
    }

    private LanguageCodeComparisonTable(Context context) {
        mContext = new WeakReference<Context>(context);

        if (mContext.get() != null) {
            XmlResourceParser parser = mContext.get().getResources().getXml(R.xml.old_language_code_comparison_table);
            try {
                readItem(parser);
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                parser.close();
            }
        }
    }

    public String getNcpLanguageCode(String identifier, String language)
    {
        for(LanguageCodeComparisonItem item : mEntries)
        {
            // The first matching entry wins; an empty country_code lets an entry match any value
            // of language.
            if(item.mLanguageCode.equals(identifier) && (item.mCountryCode.isEmpty() || item.mCountryCode.equals(language)))
            {
                return item.mNcpCode;
            }
        }

        // Returned when no entry matches, including when loading failed.
        return "English";
    }

    private List<LanguageCodeComparisonItem> readItem(XmlPullParser parser) throws XmlPullParserException, IOException
    {
        // Skips anything before the first start tag, which must be the root element.
        while (parser.next() != XmlPullParser.START_TAG)
        {
            ;
        }
        parser.require(XmlPullParser.START_TAG, null, "LanguageCodeComparisonTable");
        // Loops over the root's children until the root's end tag.
        while (parser.next() != XmlPullParser.END_TAG)
        {
            if (parser.getEventType() != XmlPullParser.START_TAG)
            {
                continue;
            }
            String name = parser.getName();
            if(DEBUG) System.out.println("Start tag " + parser.getName());
            // Starts by looking for the item tag
            if (name.equals("item"))
            {
                parser.require(XmlPullParser.START_TAG, null, "item");
                String languageCode = parser.getAttributeValue(null, "language_code");
                String countryCode = parser.getAttributeValue(null, "country_code");
                String ncpCode = parser.getAttributeValue(null, "ncpCode");
                // An item must be empty: its very next tag has to be its own end tag, or require
                // throws.
                parser.nextTag();
                parser.require(XmlPullParser.END_TAG, null, "item");

                LanguageCodeComparisonItem item = new LanguageCodeComparisonItem(languageCode, countryCode, ncpCode);
                mEntries.add(item);
                MyCarLog.d(TAG, "item languageCode = " + languageCode + " countryCode = " + countryCode + " ncpCode = " + ncpCode);
            }
            else
            {
                skip(parser);
            }
        }
        return mEntries;
    }

    /**
     * Consumes a whole element and its descendants by depth counting: for a, then b, then b's end,
     * then a's end, depth goes 1, 2, 1, 0.
     */
    private void skip(XmlPullParser parser) throws XmlPullParserException, IOException
    {
        if (parser.getEventType() != XmlPullParser.START_TAG)
        {
            throw new IllegalStateException();
        }
        int depth = 1;
        while (depth != 0)
        {
            switch (parser.next())
            {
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
     * One row of the table; the attribute values are kept as read, and a missing attribute gives
     * null.
     */
    private class LanguageCodeComparisonItem
    {
        private LanguageCodeComparisonItem(String languageCode, String countryCode, String ncpCode) {
            mLanguageCode = languageCode;
            mCountryCode = countryCode;
            mNcpCode = ncpCode;
        }

        public final String mLanguageCode;
        public final String mCountryCode;
        public final String mNcpCode;
    }
}
