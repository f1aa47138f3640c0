package com.jaltetix.interfaces;

import com.jaltetix.data.magazinedata.Magazine;

import java.util.List;
import java.util.Set;

/**
 * The My Library lists, loaded in the background: every issue of the user, and those stored on
 * this device.
 */
public interface LibraryLoadListener {

    void updateMagazines(List<Magazine> allMagazines, Set<String> onThisDeviceIds);

    void updateOnThisDeviceMagazines(List<Magazine> magazinesOnThisDevice, Set<String> onThisDeviceIds);
}
