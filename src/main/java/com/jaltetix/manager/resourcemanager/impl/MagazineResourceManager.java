package com.jaltetix.manager.resourcemanager.impl;

import com.bumptech.glide.Glide;
import com.jaltetix.JaltetixApplication;
import com.jaltetix.contentLoader.DLru;
import com.jaltetix.data.magazinedata.magazinemobilefull.MagazineMobileFull;
import com.jaltetix.dataparser.JaltetixXmlWrapper;
import com.jaltetix.manager.resourcemanager.MagazineResInfo;
import com.jaltetix.utils.LogUtils;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * What the device keeps of its issues, all in files so that it survives a restart: the XML of each
 * issue stored on this device ("magazines/ID.xml"), the waiting list the download service works
 * through ("waiting/NUMBER_ID.xml", in the order they were added), and the images of each issue
 * in its disk cache (DLru).
 */
public class MagazineResourceManager {

    private static final String STORED = "magazines";
    private static final String WAITING = "waiting";
    private static final String XML = ".xml";
    private static final MagazineResourceManager ourInstance = new MagazineResourceManager();

    private MagazineResourceManager() {
    }

    public static MagazineResourceManager getInstance() {
        return ourInstance;
    }

    public synchronized void addMagazineXml(String magazineId, String xml) {
        write(new File(folder(STORED), magazineId + XML), xml);
        MagazineResInfo.getInstance().getOnThisDeviceIds().add(magazineId);
    }

    /** Deletes the issue from this device (the library's delete): its XML and its images. */
    public synchronized void removeMagazine(String magazineId) {
        new File(folder(STORED), magazineId + XML).delete();
        MagazineResInfo.getInstance().getOnThisDeviceIds().remove(magazineId);
        new DLru(magazineId).delete();
    }

    /** "" when the issue is not stored. */
    public synchronized String getMagazineXml(String magazineId) {
        return read(new File(folder(STORED), magazineId + XML));
    }

    public synchronized Set<String> getOnThisDeviceMagazineIds() {
        Set<String> ids = new HashSet<>();
        for (File file : files(STORED)) {
            ids.add(file.getName().substring(0, file.getName().length() - XML.length()));
        }
        return ids;
    }

    /** One XML per id, "" for an id with none. */
    public List<String> getOnThisDeviceMagazineXmls(Set<String> magazineIds) {
        List<String> xmls = new ArrayList<>();
        for (String id : magazineIds) {
            xmls.add(getMagazineXml(id));
        }
        return xmls;
    }

    /** The images of the issue in its disk cache. */
    public int getMagazineDownloadedResCount(String magazineId) {
        String[] names = new DLru(magazineId).getCacheFolder().list();
        int count = 0;
        for (String name : names == null ? new String[0] : names) {
            if (name.endsWith(".0")) {
                count++;
            }
        }
        return count;
    }

    /** Puts the issue at the end of the download service's waiting list. */
    public synchronized void addWaitingMagazine(MagazineMobileFull magazineMobileFull) {
        List<File> waiting = files(WAITING);
        long number = waiting.isEmpty() ? 0 : Long.parseLong(waiting.get(waiting.size() - 1).getName().split("_")[0]) + 1;
        String name = String.format(Locale.US, "%010d_%s%s", number, magazineMobileFull.getMagazine().getId(), XML);
        write(new File(folder(WAITING), name), JaltetixXmlWrapper.getMagazineMobileFullXmlData(magazineMobileFull));
    }

    /** The issues waiting for download, the one in progress first. */
    public synchronized LinkedList<MagazineMobileFull> getWaitingList() {
        LinkedList<MagazineMobileFull> list = new LinkedList<>();
        for (File file : files(WAITING)) {
            MagazineMobileFull magazineMobileFull = JaltetixXmlWrapper.getMagazineMobileFull(read(file));
            if (magazineMobileFull != null) {
                list.add(magazineMobileFull);
            } else {
                file.delete();
            }
        }
        return list;
    }

    /** Takes the first issue off the waiting list. */
    public synchronized void removeWaitingMagazine() {
        List<File> waiting = files(WAITING);
        if (!waiting.isEmpty()) {
            waiting.get(0).delete();
        }
    }

    /**
     * Clears Glide's disk cache and the image caches of the issues neither stored on this device
     * nor waiting for download. Runs off the main thread.
     */
    public void clearDiskCache() {
        Glide.get(JaltetixApplication.getContext()).clearDiskCache();
        Set<String> keep = getOnThisDeviceMagazineIds();
        for (File file : files(WAITING)) {
            String name = file.getName();
            keep.add(name.substring(name.indexOf('_') + 1, name.length() - XML.length()));
        }
        File[] caches = DLru.getRootFolder().listFiles();
        for (File cache : caches == null ? new File[0] : caches) {
            if (!keep.contains(cache.getName())) {
                new DLru(cache.getName()).delete();
            }
        }
    }

    private static File folder(String name) {
        File folder = new File(JaltetixApplication.getContext().getFilesDir(), name);
        folder.mkdirs();
        return folder;
    }

    /** The XML files of the folder, by name. */
    private static List<File> files(String folder) {
        File[] files = folder(folder).listFiles((dir, name) -> name.endsWith(XML));
        List<File> list = new ArrayList<>(Arrays.asList(files == null ? new File[0] : files));
        Collections.sort(list);
        return list;
    }

    private static void write(File file, String text) {
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes("UTF-8"));
        } catch (IOException e) {
            LogUtils.e("Cannot write " + file + ": " + e);
        }
    }

    private static String read(File file) {
        if (!file.exists()) {
            return "";
        }
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            byte[] bytes = new byte[(int) file.length()];
            in.readFully(bytes);
            return new String(bytes, "UTF-8");
        } catch (IOException e) {
            LogUtils.e("Cannot read " + file + ": " + e);
            return "";
        }
    }
}
