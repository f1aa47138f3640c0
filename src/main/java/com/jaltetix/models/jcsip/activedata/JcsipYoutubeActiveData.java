package com.jaltetix.models.jcsip.activedata;

/**
 * Item of "youtube": the link is the YouTube video.
 */
public class JcsipYoutubeActiveData extends JcsipActiveDataUnit {
}
