package com.solsarix.app.Utils;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;

/**
 * The one Volley queue of the app. A URL rewriter, off by default, can point the hosts the
 * requests name at another server.
 */
public class MyVolley {

    private static MyVolley instance;
    private static HurlStack.UrlRewriter urlRewriter;
    private final RequestQueue requestQueue;

    private MyVolley() {
        requestQueue = new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack(new HurlStack.UrlRewriter() {
            @Override
            public String rewriteUrl(String originalUrl) {
                HurlStack.UrlRewriter rewriter = urlRewriter;
                return rewriter == null ? originalUrl : rewriter.rewriteUrl(originalUrl);
            }
        })));
        requestQueue.start();
    }

    public static synchronized MyVolley getInstance() {
        if (instance == null)
            instance = new MyVolley();
        return instance;
    }

    public RequestQueue getRequestQueue() {
        return requestQueue;
    }

    /**
     * Every request URL goes through the rewriter before it is opened; null turns rewriting off.
     */
    public static void setUrlRewriter(HurlStack.UrlRewriter rewriter) {
        urlRewriter = rewriter;
    }
}
