package nl.obrorex.codex.utils;

import android.webkit.WebView;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WebViewUtils
{
    private final static Logger sLogger = LoggerFactory.getLogger(WebViewUtils.class);
    
    public static void injectRemoteJavascript(WebView webView, String javascriptUrl)
    {
        // All callers using this overload share one id, so only the first script injected through
        // it loads per page.
        injectRemoteJavascript(webView, javascriptUrl, "remoteInjectionId");
    }
    
    /**
     * Injects remote javascript into the webView.
     *
     * @param javascriptUrl The URL of the javascript object to be injected.
     * @param uniqueInjectId The id of the javascript object to be injected. Choose a unique id to prevent double injecting the same javascript.
     */
    public static void injectRemoteJavascript(WebView webView, String javascriptUrl, String uniqueInjectId)
    {
        // The id check makes repeat calls with the same id do nothing while the script element
        // stays in the document.
        String command = "javascript:" +
                "(function(d){" +
                "var js, id = '" + escapeJavascriptString(uniqueInjectId) + "'; " +
                "if (d.getElementById(id)) {return;}" +
                "js = d.createElement('script'); " +
                "js.id = id; " +
                "js.async = true;" +
                "js.src = \"" + escapeJavascriptString(javascriptUrl) + "\";" +
                "d.getElementsByTagName('head')[0].appendChild(js);" +
                "}(document));";
        
        // The unescaped values are logged.
        sLogger.debug(String.format("injecting %s with id %s", javascriptUrl, uniqueInjectId));

        // This call does not report any error back.
        webView.loadUrl(command);
    }

    // Escapes a value so it can be placed safely inside a quoted javascript string literal.
    private static String escapeJavascriptString(String value)
    {
        // A null value is concatenated as the text "null" in the script.
        if (value == null)
        {
            return null;
        }

        // Backslashes are escaped first; doing it later would double the backslashes added for
        // quotes.
        return value.replace("\\", "\\\\").replace("'", "\\'").replace("\"", "\\\"");
    }
}
