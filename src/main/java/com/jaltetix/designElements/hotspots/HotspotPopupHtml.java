package com.jaltetix.designElements.hotspots;

import android.app.AlertDialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jaltetix.R;
import com.jaltetix.data.magazinedata.activedata.HotSpotActiveData;
import com.jaltetix.data.magazinedata.activedata.HtmlHotspotDO;
import com.jaltetix.designElements.ChromeTabManager;
import com.jaltetix.designElements.HighLightMediaElement;
import com.jaltetix.designElements.MediaElement;
import com.jaltetix.utils.NetworkUtils;

/**
 * Hotspot whose link carries JSON describing HTML content. The content is shown in a dialog or in
 * a browser tab.
 */
public class HotspotPopupHtml extends HighLightMediaElement {

    public HotspotPopupHtml(Context context) {
        super(context);
    }

    public HotspotPopupHtml(@NonNull Context context, @NonNull HotSpotActiveData activeData, @NonNull MediaElement.SizeDetailBox sizeDetailBox) {
        super(context, activeData, sizeDetailBox);
    }

    @Override
    protected void onHighLightMediaClick(int pointX, int pointY) {
        // Needs a network connection. When offline, the callback shows the no-connection prompt
        // instead.
        if (!NetworkUtils.isConnected()) {
            mSizeDetailBox.getDesignElementCallback().promptNoConnectionFromElement();
        } else {
            // The JSON starts at the first "{" of the link. With no "{", indexOf returns -1 and
            // substring throws.
            String htmlJsonData = mLink.substring((mLink.indexOf("{")));
            // Decode JSON data
            String htmlJsonDataUnescaped = String.valueOf(Html.fromHtml(htmlJsonData));
            // Parse to HTML data object
            Gson gsonParser = new Gson();
            // The JSON arrives HTML-escaped, so it is unescaped before Gson parses it. Its
            // htmlString field is Base64-encoded.
            HtmlHotspotDO htmlData = gsonParser.fromJson(htmlJsonDataUnescaped, HtmlHotspotDO.class);
            // Decode html string using Base64
            String htmlStringDecoded = new String(Base64.decode(htmlData.getHtmlString().getBytes(), Base64.DEFAULT));
            // The decoded value is stored back, so both display paths read plain markup or a plain
            // address.
            htmlData.setHtmlString(htmlStringDecoded);
            // When isUrl is true, htmlString holds an address to open rather than markup.
            if (htmlData.isUrl()) {
                showHtmlFromUri(htmlData);
            } else {
                showHtmlFromText(htmlData);
            }
        }
    }

    /**
     * Show HTML in a custom pop up.
     *
     * @param htmlData html data is loaded as text
     */
    private void showHtmlFromText(HtmlHotspotDO htmlData) {
        // get a builder and use it to build an alert dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        // The inflated layout must contain tv_html.
        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // get view
        View view = layoutInflater.inflate(R.layout.dialog_popup_html_layout, null);
        TextView textView = view.findViewById(R.id.tv_html);
        // Make the link html loads clickable
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        // Load an HTML string as a text that can be displayed
        textView.setText(Html.fromHtml(htmlData.getHtmlString()));
        // set custom size
        view.setMinimumWidth(htmlData.getHtmlWidth());
        // The minimum size comes from the data in pixels. The dialog may still be larger.
        view.setMinimumHeight(htmlData.getHtmlHeight());
        builder.setView(view);
        // The dialog has no buttons, so it closes by back press or by an outside touch.
        builder.show();
    }

    /**
     * Show HTML in a browser tab.
     *
     * @param htmlData html data is loaded as a URI.
     */
    private void showHtmlFromUri(HtmlHotspotDO htmlData) {
        ChromeTabManager.startTab(getContext(), htmlData.getHtmlString());
    }

}
