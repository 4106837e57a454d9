package com.zaltatro.fanxing.core.common.crop;

/**
 * Marks an activity that hosts the image crop screen; its title fragments leave the title taps to
 * it.
 */
public interface CropHost {
}
