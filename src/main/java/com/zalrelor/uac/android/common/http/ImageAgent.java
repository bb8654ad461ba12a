/*
 * Fetches a resource with an HTTPS GET and leaves the raw body and a result code in the inherited
 * fields. execute calls reset, builds fixed request headers, and hands the inherited uri and host
 * list to an HTTPTransporter. The transporter's callback fills rcode and responseByte. After the
 * call, a false return from the transporter sets rcode to 3000.
 */
package com.zalrelor.uac.android.common.http;

import android.net.Uri;

import com.zalrelor.uac.android.common.util.LOG;

import java.util.HashMap;
import java.util.Map;

public class ImageAgent extends HTTPAgent {

    private static final String TAG = "ImageAgent";

    private final boolean isHttps = true;

    public ImageAgent(Uri uri, String[] hosts) {
        super(uri, hosts);
    }

    @Override
    public void execute() {
        HTTPTransporter transporter = HTTPTransporter.createTransporter();
        Map<String, String>headers = new HashMap<String, String>();
        headers.put("Accept-Encoding", "gzip");
        headers.put("Content-Type", "application/octet-stream");

        headers.put("Charset", "UTF-8");
        // Runs before the request so the listener writes rcode and responseByte onto a freshly
        // reset agent.
        this.reset();
        final String url = this.uri.toString();
        boolean res = transporter.httpsget(hosts, this.uri.toString(), headers,
                new HTTPTransporter.OnRequestListener() {

                    @Override
                    public void onRequest(int rc, byte[] resb) {
                        rcode = rc;
                        // The body is kept only when the transporter reports code 0 with a
                        // non-null body; any other code stays in rcode and responseByte is left as
                        // it was.
                        if(rcode == 0 && resb != null) {
                            responseByte = resb;
                            if(responseByte != null) {
                                LOG.d(TAG, "[url:" + url + "] https(get) body:\n");
                            } else {
                                LOG.e(TAG, "[url:" + url +"] https(get) unzip body failed");
                                rcode = 4008;
                            }
                        }
                    }
                });
        // A false return from httpsget replaces any code the listener set with 3000.
        if(!res) {
            rcode = 3000;
        }
    }

}
