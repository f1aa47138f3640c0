package com.jaltetix.dataparser;

import android.text.TextUtils;

import com.jaltetix.data.magazinedata.magazinemobilefull.MagazineMobileFull;
import com.jaltetix.utils.LogUtils;

import org.simpleframework.xml.core.Persister;

import java.io.StringWriter;

/**
 * An issue (its magazine and its pages with their active data) to the XML kept on the device, and
 * back, with Simple XML.
 */
public class JaltetixXmlWrapper {

    /** null when the XML is empty or cannot be read. */
    public static MagazineMobileFull getMagazineMobileFull(String xml) {
        if (TextUtils.isEmpty(xml)) {
            return null;
        }
        try {
            return new Persister().read(MagazineMobileFull.class, xml);
        } catch (Exception e) {
            LogUtils.e("Stored issue cannot be read: " + e);
            return null;
        }
    }

    /** "" when the issue cannot be written. */
    public static String getMagazineMobileFullXmlData(MagazineMobileFull magazineMobileFull) {
        StringWriter writer = new StringWriter();
        try {
            new Persister().write(magazineMobileFull, writer);
            return writer.toString();
        } catch (Exception e) {
            LogUtils.e("Issue cannot be stored: " + e);
            return "";
        }
    }
}
