/*
 * Parses rich-text JSON with Jackson into a RichTextEntity and builds a RichTextView from it. The
 * segments are joined into one Spanned text, each with its own spans, and character ranges locate
 * the span of each segment. The first test checks colour, frame, maxLines and that tapping a link
 * reports the segment's text and URL. The second checks where an icon after a text segment is
 * placed.
 */
package com.cytavel.vehicle.ui.richtextview

import android.app.Activity
import android.app.Application
import android.graphics.Color
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import com.cytavel.vehicle.ui.richtextview.span.BorderTagSpan
import com.cytavel.vehicle.ui.richtextview.span.LinkClickSpan
import com.cytavel.vehicle.ui.richtextview.span.WeakImageSpan
import org.codehaus.jackson.map.ObjectMapper
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Rich text as the server sends it: coloured, framed and linked segments in one text view. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class RichTextViewTest {

    @Test
    fun segmentsFromJsonGetTheirColourFrameAndLink() {
        val entity = ObjectMapper().readValue("""{"maxLines":2,"richTextDetailList":[
            {"text":"Pay ","textColor":"#FF0000","textFontWeight":"bold"},
            {"text":"12.5","borderColor":"#00A870","borderWidth":1.5},
            {"text":" terms","textClickLink":{"textLinkUrl":"https://h5.example/terms"}}]}""", RichTextEntity::class.java)
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val taps = mutableListOf<Pair<String, String?>>()
        val view = RichTextView(activity, entity) { type, link -> taps.add(type to link?.textLinkUrl) }
        activity.setContentView(view)

        // Segment ranges in the joined text: "Pay " is 0 to 4, "12.5" is 4 to 8 and " terms" is 8
        // to 14. Each query below stays inside one segment.
        val text = view.text as Spanned
        assertEquals("Pay 12.5 terms", text.toString())
        assertEquals(2, view.maxLines)
        // "#FF0000" becomes Color.RED. single() also proves that the first segment has exactly one
        // colour span.
        assertEquals(Color.RED, text.getSpans(0, 3, ForegroundColorSpan::class.java).single().foregroundColor)
        assertEquals(1, text.getSpans(4, 8, BorderTagSpan::class.java).size)
        // Clicking the link span calls the view's callback with the segment's text and its
        // textLinkUrl.
        text.getSpans(9, 14, LinkClickSpan::class.java).single().onClick(view)
        assertEquals(listOf(" terms" to "https://h5.example/terms"), taps)
    }

    @Test
    fun anIconAfterATextSegmentDrawsOverTheSpaceAfterTheText() {
        val entity = ObjectMapper().readValue("""{"richTextDetailList":[
            {"text":"Seats","imageUrlString":"ic_seat","imageWidth":12}]}""", RichTextEntity::class.java)
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val view = RichTextView(activity, entity)
        activity.setContentView(view)

        val text = view.text as Spanned
        // A space is appended after "Seats" for the icon.
        assertEquals("Seats ", text.toString())
        // "Seats" has five characters, so the image span starts at index 5, on the appended space
        // rather than over the text.
        assertEquals(5, text.getSpanStart(text.getSpans(0, text.length, WeakImageSpan::class.java).single()))
    }
}
