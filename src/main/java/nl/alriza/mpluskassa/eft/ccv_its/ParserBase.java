package nl.alriza.mpluskassa.eft.ccv_its;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Shared helpers for the pull parsers of terminal messages.
 */
abstract class ParserBase {

	/**
	 * Skips the element the parser is on, with everything inside it. Must be called on a START_TAG
	 * and leaves the parser on the matching END_TAG.
	 */
	protected void skip(XmlPullParser parser) throws XmlPullParserException, IOException {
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
			case XmlPullParser.END_DOCUMENT:
				throw new XmlPullParserException("Unexpected end of document", parser, null);
			}
		}
	}
}
