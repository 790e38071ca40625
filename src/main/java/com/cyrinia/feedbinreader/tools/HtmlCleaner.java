/*
 * Rewrites an HTML fragment for display by parsing it into a jsoup document and editing the tree
 * in fixed stages. First, video players in iframe, object and embed tags become thumbnail images
 * linked to the video page. Next, when asked, it drops ad iframes plus known spam links and
 * images. Then it removes empty table cells and trailing br tags. Every removal goes through
 * recursiveRemoveTag, which also deletes ancestors left with no content. The body's inner HTML is
 * returned.
 */
package com.cyrinia.feedbinreader.tools;

import android.text.TextUtils;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;
import org.jsoup.nodes.TextNode;
import org.jsoup.parser.Tag;
import org.jsoup.select.Elements;

import java.util.List;

public class HtmlCleaner {

    private static final String TAG = HtmlCleaner.class.getSimpleName();

    private static final String TAG_IMG = "img";
    private static final String TAG_A = "a";
    private static final String TAG_BR = "br";
    private static final String TAG_DIV = "div";
    private static final String TAG_IFRAME = "iframe";
    private static final String TAG_EMBED = "embed";
    private static final String TAG_OBJECT = "object";
    private static final String TAG_TD = "td";
    private static final String ATT_HREF = "href";
    private static final String ATT_NAME = "name";
    private static final String ATT_VALUE = "value";
    private static final String ATT_HEIGHT = "height";
    private static final String ATT_WIDTH = "width";
    private static final String ATT_VAL_MOVIE = "movie";
    private static final String ATT_SRC = "src";

    /**
     * Parse html source fragment to clean embedded videos
     * @param htmlSource html fragment to clean
     * @param removeAds whether ad iframes, links and images are removed
     * @return html source with replaced videos by covers linked to video
     */
    public static String cleanHtml(String htmlSource, boolean removeAds) {

        // parseBodyFragment puts the fragment inside a full document's body. Because of that, the
        // final html() call on the body yields only the edited fragment, with no html or body tags
        // around it.
        Document document = Jsoup.parseBodyFragment(htmlSource);

        // Replace iframe with www.youtube.com/embed/ or www.dailymotion.com/embed/video/
        // E.g. <iframe height="500" src="http://www.youtube.com/embed/39uFB1eWEKU" width="500" frameborder="0" allowfullscreen=""></iframe>
        Elements iframeElements = document.getElementsByTag(TAG_IFRAME);
        // getElementsByTag returns a list collected before the loop, so replacing or removing
        // iframes inside the loop does not upset the iteration.
        for (Element iframe : iframeElements) {
            String src = iframe.attr(ATT_SRC);
            if (src != null) {
                if (src.startsWith("http://www.youtube.com/embed/") || src.startsWith("https://www.youtube.com/embed/")) {
                    String videoId = src.replace("http://www.youtube.com/embed/", "").replace("https://www.youtube.com/embed/", "").replace("youtu.be/", "");
                    // IDs starting with "videoseries" are not single videos, so those iframes are
                    // left as they are.
                    if (!videoId.startsWith("videoseries")) {
                        int questionIndex = videoId.indexOf("?"); //Strip player parameters
                        if (questionIndex > -1) {
                            videoId = videoId.substring(0, questionIndex);
                        }
                        replaceByYoutubeLinkedImage(iframe, videoId);
                    }
                } else if (src.startsWith("http://www.dailymotion.com/embed/video/") || src.startsWith("https://www.dailymotion.com/embed/video/")) {
                    String videoId = src.replace("http://www.dailymotion.com/embed/video/", "").replace("https://www.dailymotion.com/embed/video/", "");
                    int questionIndex = videoId.indexOf("?"); //Strip player parameters
                    if (questionIndex > -1) {
                        videoId = videoId.substring(0, questionIndex);
                    }
                    replaceByDailymotionLinkedImage(iframe, videoId);
                } else if (removeAds && src.contains(".doubleclick.net/")) {
                    recursiveRemoveTag(iframe);
                }
            }
        }

        // Replace object with www.youtube.com/v/
        // E.g. <object data="http://www.youtube.com/v/WhDSuJANnMI" type="application/x-shockwave-flash" width="500" height="500">
        //          <param name="movie" value="http://www.youtube.com/v/WhDSuJANnMI" />
        //          <param name="wmode" value="transparent" />
        //      </object>
        Elements objectElements = document.getElementsByTag(TAG_OBJECT);
        for (Element object : objectElements) {
            // getElementsByAttributeValue matches any descendant with name="movie", not only the
            // object's direct param children.
            Elements movieParamElements = object.getElementsByAttributeValue(ATT_NAME, ATT_VAL_MOVIE);
            for (Element param : movieParamElements) {
                String value = param.attr(ATT_VALUE);
                if (value != null) {
                    // Only YouTube /v/ URLs are replaced. An object whose movie param points
                    // elsewhere is kept unchanged.
                    if (value.startsWith("http://www.youtube.com/v/") || value.startsWith("https://www.youtube.com/v/")) {
                        String videoId = value.replace("http://www.youtube.com/v/", "").replace("https://www.youtube.com/v/", "");
                        if (!videoId.startsWith("videoseries")) {
                            int questionIndex = videoId.indexOf("?"); //Strip player parameters
                            if (questionIndex > -1) {
                                videoId = videoId.substring(0, questionIndex);
                            }
                            replaceByYoutubeLinkedImage(object, videoId);
                        }
                    }
                }
            }
        }

        // Replace embded with www.youtube.com/v/
        // E.g. <embed src="http://www.youtube.com/v/uupuLrSM-o0?fs=1&amp;hl=fr_FR" type="application/x-shockwave-flash" allowscriptaccess="never" allowfullscreen="true" width="425" height="350"></embed>
        Elements embedElements = document.getElementsByTag(TAG_EMBED);
        // Same ID extraction as for object tags, but the URL is read straight from the embed's src
        // attribute.
        for (Element embed : embedElements) {
            String src = embed.attr(ATT_SRC);
            if (src != null) {
                if (src.startsWith("http://www.youtube.com/v/") || src.startsWith("https://www.youtube.com/v/")) {
                    String videoId = src.replace("http://www.youtube.com/v/", "").replace("https://www.youtube.com/v/", "");
                    if (!videoId.startsWith("videoseries")) {
                        int questionIndex = videoId.indexOf("?"); //Strip player parameters
                        if (questionIndex > -1) {
                            videoId = videoId.substring(0, questionIndex);
                        }
                        replaceByYoutubeLinkedImage(embed, videoId);
                    }
                }
            }
        }

        // This runs after the video stage, so the links it builds point to video sites and never
        // match the spam hosts below.
        if (removeAds) {
            //Remove a with spam feedsportal.com, feedburner.com
            Elements aElements = document.getElementsByTag(TAG_A);
            for (Element a : aElements) {
                String href = a.attr(ATT_HREF);
                // contains matches the host text anywhere in the href, including in a query
                // string. A link whose ancestors hold only that link loses those ancestors too.
                if (href.contains(".feedsportal.com/") || href.contains(".feedburner.com/")) {
                    recursiveRemoveTag(a);
                }
            }
            //Remove img with spam .feedburner.com, .feedsportal.com/
            Elements imgElements = document.getElementsByTag(TAG_IMG);
            for (Element img : imgElements) {
                String src = img.attr(ATT_SRC);
                if (src.contains(".feedburner.com/") || src.contains(".feedsportal.com/")) {
                    recursiveRemoveTag(img);
                }
            }
        }

        // Remove empty td tag
        Elements td = document.getElementsByTag(TAG_TD);
        for (Element tdElement : td) {
            if (isElementEmpty(tdElement)) {
                recursiveRemoveTag(tdElement);
            }
        }

        //Remove trailing br elements
        Element topLevelTag = document.body();
        List<Node> topLevelTagChildren = topLevelTag.childNodes();
        // Walks the body's direct child nodes, text included, from the end and stops at the first
        // one that is neither a br nor blank text. Only a trailing run of br is removed, and br
        // inside other elements is kept. Example: <p>a</p><br><br> becomes <p>a</p>, and
        // a<br>b<br> becomes a<br>b.
        for (int i = topLevelTagChildren.size()-1; i >= 0; i--) {
            Node topLevelTagChild = topLevelTagChildren.get(i);
            if (topLevelTagChild instanceof Element && ((Element) topLevelTagChild).tagName().equals(TAG_BR)) {
                recursiveRemoveTag((Element) topLevelTagChild);
            } else if (!(topLevelTagChild instanceof TextNode) || !((TextNode) topLevelTagChild).isBlank()) {
                break;
            }
        }

        //Returns updated body html fragment
        return topLevelTag.html();
    }

    /**
     * An element counts as empty when it has no child elements and its text is empty. jsoup's
     * text() trims whitespace, so a td holding only spaces counts as empty, while one holding only
     * a br does not.
     */
    private static boolean isElementEmpty(Element element) {
        return element.children().size() == 0 && TextUtils.isEmpty(element.text());
    }

    /**
     * Removes the element, then climbs while each parent is left empty. Example: in
     * <div><p><a>ad</a></p></div>, removing a empties p, so p goes; that empties div, so div goes
     * too.
     */
    private static void recursiveRemoveTag(Element element) {
        Element parent = element.parent();
        element.remove();
        if (isElementEmpty(parent)) {
            recursiveRemoveTag(parent);
        }
    }

    private static void replaceByYoutubeLinkedImage(Element videoElement, String videoId) {
        final Element img = new Element(Tag.valueOf(TAG_IMG), "");
        img.attr(ATT_WIDTH, videoElement.attr(ATT_WIDTH));
        img.attr(ATT_HEIGHT, videoElement.attr(ATT_HEIGHT));
        img.attr(ATT_SRC, "http://img.youtube.com/vi/" + videoId + "/0.jpg");
        final Element link = new Element(Tag.valueOf(TAG_A), "");
        link.attr(ATT_HREF, "http://www.youtube.com/watch?v=" + videoId);
        link.appendChild(img);
        videoElement.replaceWith(link);
    }

    private static void replaceByDailymotionLinkedImage(Element videoElement, String videoId) {
        final Element img = new Element(Tag.valueOf(TAG_IMG), "");
        img.attr(ATT_WIDTH, videoElement.attr(ATT_WIDTH));
        img.attr(ATT_HEIGHT, videoElement.attr(ATT_HEIGHT));
        img.attr(ATT_SRC, "http://www.dailymotion.com/thumbnail/video/" + videoId);
        final Element link = new Element(Tag.valueOf(TAG_A), "");
        link.attr(ATT_HREF, "http://www.dailymotion.com/video/" + videoId);
        link.appendChild(img);
        videoElement.replaceWith(link);
    }
}
