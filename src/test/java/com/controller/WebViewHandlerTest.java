/*
 * Covers the WebView helper and the header and response helpers it relies on. It tests parsing a
 * URL query into a map, appending header values that a page lacks as query parameters, and loading
 * URLs with those headers. It also tests building javascript: calls with quoted arguments and
 * reading charsets and JSON from responses. The shadow WebView's last loaded URL and last extra
 * headers show what each helper actually sent.
 */
package com.controller;

import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.Charset;
import java.util.Map;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.Request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebViewHandlerTest {

    @Test
    public void parsesQueryParamsDecodedFirstValueWins() {
        // The query has five pairs but t appears twice, so the first t wins and the map holds four
        // keys. b's percent-encoded bytes decode as UTF-8 to one character, and e= gives an empty
        // string.
        Map<String, String> params = WebViewHandler.parseQueryParams("http://127.0.0.1/p?a=1&b=%E4%B8%AD&t=x&t=y&e=");
        assertEquals("1", params.get("a"));
        assertEquals("中", params.get("b"));
        assertEquals("x", params.get("t"));
        assertEquals("", params.get("e"));
        assertEquals(4, params.size());
        // A null URL and a URL without a query both give an empty map, never null.
        assertTrue(WebViewHandler.parseQueryParams(null).isEmpty());
        assertTrue(WebViewHandler.parseQueryParams("http://127.0.0.1/p").isEmpty());
    }

    @Test
    public void loadUrlAppendsOnlyMissingHeaderParams() {
        Map<String, String> headers = HttpHeaders.getHeaders();
        String url = WebViewHandler.appendMissingParams("http://127.0.0.1/p");
        // With no query, the helper adds the question mark but no leading ampersand, and the added
        // keys match the header keys exactly.
        assertTrue(url, url.startsWith("http://127.0.0.1/p?") && !url.contains("?&"));
        assertEquals(headers.keySet(), WebViewHandler.parseQueryParams(url).keySet());

        // A bare trailing question mark must not turn into ?& either.
        url = WebViewHandler.appendMissingParams("http://127.0.0.1/p?");
        assertFalse(url, url.contains("?&"));
        assertEquals(headers.keySet(), WebViewHandler.parseQueryParams(url).keySet());

        // a value the page set is kept, one set to "null" is replaced
        url = WebViewHandler.appendMissingParams("http://127.0.0.1/p?device-os=iOS&app-version-code=null&a=1");
        Map<String, String> params = WebViewHandler.parseQueryParams(url);
        assertTrue(url, url.startsWith("http://127.0.0.1/p?device-os=iOS&a=1&"));
        assertEquals("iOS", params.get("device-os"));
        assertEquals("6", params.get("app-version-code"));
        assertEquals(url.indexOf("device-os="), url.lastIndexOf("device-os="));
        assertEquals(headers.size() + 1, params.size());

        // loadUrl sends a network URL through the same appending and passes the header map as
        // extra request headers. A file URL is loaded unchanged.
        WebView webView = new WebView(RuntimeEnvironment.getApplication());
        WebViewHandler.loadUrl("http://127.0.0.1/q?a=1", webView);
        assertEquals(WebViewHandler.appendMissingParams("http://127.0.0.1/q?a=1"), shadowOf(webView).getLastLoadedUrl());
        assertEquals(headers, shadowOf(webView).getLastAdditionalHttpHeaders());
        WebViewHandler.loadUrl("file:///android_asset/a.html", webView);
        assertEquals("file:///android_asset/a.html", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void callJavascriptQuotesTextOnly() {
        WebView webView = new WebView(RuntimeEnvironment.getApplication());
        // Strings and chars are wrapped in single quotes, numbers and booleans are written as they
        // are, and arguments are joined with commas.
        assertTrue(WebViewHandler.callJavascript(webView, "fn", "a", 12, true, 'c', 1.5));
        assertEquals("javascript:fn('a',12,true,'c',1.5);", shadowOf(webView).getLastLoadedUrl());
        // Inside the quotes, a quote and a backslash each gain a backslash, a newline becomes \n
        // and % becomes \x25, as the expected URL below spells out.
        assertTrue(WebViewHandler.callJavascript(webView, "fn", "it's 5%\n\\"));
        assertEquals("javascript:fn('it\\'s 5\\x25\\n\\\\');", shadowOf(webView).getLastLoadedUrl());
        assertTrue(WebViewHandler.callJavascript(webView, "done"));
        assertEquals("javascript:done();", shadowOf(webView).getLastLoadedUrl());
        // A function name of "null" or a null WebView returns false and loads nothing, so the last
        // URL is still the done() call.
        assertFalse(WebViewHandler.callJavascript(webView, "null", 1));
        assertFalse(WebViewHandler.callJavascript(null, "fn"));
        assertEquals("javascript:done();", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void headersGoOnRequestsWithThePackageSignature() {
        Headers headers = HttpHeaders.addHeaders(new Request.Builder().url("http://127.0.0.1/")).build().headers();
        // md5("com.dravoza") = f09c5a3d 18279bfe4696590e 197b98e8
        assertEquals("18279bfe4696590e", headers.get("signature"));
        assertEquals("Android", headers.get("device-os"));
        assertEquals("6", headers.get("app-version-code"));
        assertEquals("v1.0.1", headers.get("app-version-name"));
        // The built request carries exactly the headers buildHeaders returns, no more and no
        // fewer.
        assertEquals(HttpHeaders.buildHeaders().size(), headers.size());
    }

    @Test
    public void responseParserCharsetAndJson() {
        // getCharset takes the charset parameter from the content type and falls back to UTF-8
        // when the parameter is absent or the type is null.
        assertEquals(Charset.forName("GBK"), ResponseParser.getCharset(MediaType.parse("text/html; charset=GBK")));
        assertEquals(Charset.forName("UTF-8"), ResponseParser.getCharset(MediaType.parse("text/html")));
        assertEquals(Charset.forName("UTF-8"), ResponseParser.getCharset(null));
        // The number 1 comes back from the raw Map as the Double 1.0. The JSON literal null and
        // malformed text both give null instead of throwing.
        assertEquals(1.0, ResponseParser.fromJson("{\"a\":1}", Map.class).get("a"));
        assertNull(ResponseParser.fromJson("null", Map.class));
        assertNull(ResponseParser.fromJson("{a:", Map.class));
    }
}
