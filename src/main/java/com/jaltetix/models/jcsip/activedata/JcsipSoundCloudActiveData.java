package com.jaltetix.models.jcsip.activedata;

/**
 * Item of "sound_cloud": the link is the SoundCloud track page.
 */
public class JcsipSoundCloudActiveData extends JcsipActiveDataUnit {
}
