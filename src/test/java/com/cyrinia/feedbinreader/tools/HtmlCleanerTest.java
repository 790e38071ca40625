/*
 * Robolectric tests of HtmlCleaner.cleanHtml: known video players become thumbnails linked to
 * their watch page, other frames stay, ads and the parents they leave empty go only when removeAds
 * is true, and empty cells and trailing breaks are dropped.
 */
package com.cyrinia.feedbinreader.tools;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HtmlCleanerTest {

    /**
     * Strips each newline and the whitespace after it, so expected strings need not match the
     * cleaner's pretty-printing; whitespace with no newline before it is kept.
     */
    private static String clean(String html, boolean removeAds) {
        return HtmlCleaner.cleanHtml(html, removeAds).replaceAll("\\n\\s*", "");
    }

    @Test
    public void youTubeAndDailymotionPlayersBecomeLinkedThumbnails() {
        // The video id comes from the embed path with its query dropped, width and height are
        // copied from the iframe, and both URLs come out as http.
        assertEquals("<a href=\"http://www.youtube.com/watch?v=39uFB1eWEKU\"><img width=\"500\" height=\"300\" src=\"http://img.youtube.com/vi/39uFB1eWEKU/0.jpg\"></a>",
                clean("<iframe width=\"500\" height=\"300\" src=\"https://www.youtube.com/embed/39uFB1eWEKU?rel=0\"></iframe>", false));
        // An iframe without size gives a thumbnail with empty width and height attributes.
        assertEquals("<a href=\"http://www.dailymotion.com/video/x1a2b\"><img width=\"\" height=\"\" src=\"http://www.dailymotion.com/thumbnail/video/x1a2b\"></a>",
                clean("<iframe src=\"http://www.dailymotion.com/embed/video/x1a2b?autoplay=1\"></iframe>", false));
        assertEquals("<p><a href=\"http://www.youtube.com/watch?v=WhDSuJANnMI\"><img width=\"425\" height=\"350\" src=\"http://img.youtube.com/vi/WhDSuJANnMI/0.jpg\"></a></p>",
                clean("<p><object width=\"425\" height=\"350\"><param name=\"movie\" value=\"http://www.youtube.com/v/WhDSuJANnMI\"><param name=\"wmode\" value=\"transparent\"></object></p>", false));
        assertEquals("<a href=\"http://www.youtube.com/watch?v=uupuLrSM-o0\"><img width=\"\" height=\"\" src=\"http://img.youtube.com/vi/uupuLrSM-o0/0.jpg\"></a>",
                clean("<embed src=\"http://www.youtube.com/v/uupuLrSM-o0?fs=1&amp;hl=fr_FR\" type=\"application/x-shockwave-flash\">", false));
    }

    @Test
    public void playlistsAndOtherFramesStay() {
        // A playlist embed and an unknown player host stay unchanged, even with removeAds true.
        final String playlist = "<iframe src=\"https://www.youtube.com/embed/videoseries?list=PL1\"></iframe>";
        assertEquals(playlist, clean(playlist, true));
        final String other = "<iframe src=\"https://player.example.com/v/1\"></iframe>";
        assertEquals(other, clean(other, true));
    }

    @Test
    public void adsGoOnlyWhenAskedWithTheParentsTheyLeaveEmpty() {
        final String html = "<p>Text</p><div><iframe src=\"http://ad.doubleclick.net/x\"></iframe></div>"
                + "<p><a href=\"http://da.feedsportal.com/r/1\">ad</a></p><p>Keep <img src=\"http://feeds.feedburner.com/~r/1\"></p>";
        // The ad iframe and the feedsportal link take their emptied div and p with them; the p
        // holding Keep stays, without the feedburner image.
        assertEquals("<p>Text</p><p>Keep</p>", clean(html, true));
        assertEquals(html, clean(html, false));
    }

    @Test
    public void emptyCellsAndTrailingBreaksAreDropped() {
        // The whitespace-only cell goes, a tbody appears, and the breaks after the last p go while
        // the one between b and c stays.
        assertEquals("<table><tbody><tr><td>a</td></tr></tbody></table><p>b<br>c</p>",
                clean("<table><tr><td>a</td><td> </td></tr></table><p>b<br>c</p><br><br>", false));
    }

    @Test
    public void onlyTheTrailingBreaksOfTextOnlyContentGo() {
        assertEquals("First line<br>Second line<br>Third line",
                clean("First line<br>Second line<br>Third line<br><br>", false));
    }
}
