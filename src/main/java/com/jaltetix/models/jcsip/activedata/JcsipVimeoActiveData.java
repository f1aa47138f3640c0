package com.jaltetix.models.jcsip.activedata;

/**
 * Item of "vimeo": the link is the Vimeo video id.
 */
public class JcsipVimeoActiveData extends JcsipActiveDataUnit {
}
