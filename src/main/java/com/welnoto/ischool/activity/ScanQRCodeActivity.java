/*
 * Opens the camera scanner as soon as the activity starts, asking for camera permission first if
 * needed, and hands the scanned text to SchemeParserManager. Request code 0 serves both the
 * permission request and the scanner result. The scan text is read from the "result" extra and may
 * be rewritten into a wrapper URL before dispatch. The activity finishes after any scanner result,
 * including a cancelled or empty one, and also when permission is denied.
 */
package com.welnoto.ischool.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.dtr.zxing.activity.CaptureActivity;
import com.welnoto.ischool.R;
import com.welnoto.ischool.scheme.SchemeParserManager;
import com.welnoto.ischool.util.DeployHelper;
import com.welnoto.ischool.util.ResourceHelper;

import java.util.HashMap;
import java.util.Map;

public class ScanQRCodeActivity extends ActivityBase {
    @Override
    protected void init(Bundle savedInstanceState) {
        scanGraphicCode();
    }

    /**
     * 扫描二维码
     */
    private void scanGraphicCode() {
        // The scanner is launched only once camera permission is held.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 0);
        } else {
            Intent intent = new Intent(ScanQRCodeActivity.this, CaptureActivity.class);
            // Request code 0 matches the only case handled in onActivityResult.
            startActivityForResult(intent, 0);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The permission callback calls scanGraphicCode again when the camera is granted and
        // closes the activity otherwise.
        if (requestCode == 0) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                scanGraphicCode();
            } else {
                finish();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        switch (requestCode) {
            case 0: {
                // A cancelled scan with no data skips dispatch but still reaches finish below.
                if(intent == null || intent.getExtras() == null) {
                    break;
                }

                Bundle bundle = intent.getExtras();
                if (bundle == null) {
                    break;
                }
                String scanResult = bundle.getString("result");
                // A null or empty result becomes "" so the string calls below always work on a
                // non-null value.
                scanResult = TextUtils.isEmpty(scanResult) ? "" : scanResult;

                Map<String,Object> params = new HashMap<>();
                // params carries a title from resources to the scheme handler along with the scan
                // text.
                params.put("title", ResourceHelper.getString(R.string.view_title, false));
                String lowerCase = scanResult.toLowerCase();
                if (lowerCase.startsWith("http://") || lowerCase.startsWith("https://")) {
                    Uri uri = Uri.parse(scanResult);
                    String host = uri.getHost();
                    // URLs on the deploy domain or qrhost.example, or their subdomains, are opened
                    // directly. Any other http(s) URL is wrapped as the encoded qrstr query of
                    // the onQRScaned page. Non-URL text is passed through unchanged.
                    if (isHostOf(host, DeployHelper.getDomain()) || isHostOf(host, "qrhost.example")) {
                    } else {
                        // Encoding keeps any '?', '&' or '#' in the scanned URL inside the qrstr
                        // value instead of splitting the wrapper's query.
                        scanResult = "http://www.qrhost.example/webview/onQRScaned?qrstr=" + Uri.encode(scanResult);
                    }
                }
                SchemeParserManager.showScheme(this, scanResult, params);
                break;
            }
        }
        // The activity closes after any request code, so it never stays on screen after a scan.
        finish();
    }

    /**
     * Matches a host to a domain ignoring case, either exactly or as a subdomain; the leading dot
     * stops "notexample.com" from matching "example.com". An empty host or domain returns false.
     */
    private static boolean isHostOf(String host, String domain) {
        if (TextUtils.isEmpty(host) || TextUtils.isEmpty(domain)) {
            return false;
        }
        String h = host.toLowerCase();
        String d = domain.toLowerCase();
        return h.equals(d) || h.endsWith("." + d);
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_scan_qrcode;
    }
}
