package com.garvatec.core.model;

/**
 * Device information payload serialised by EMFormatUtil.getCompressedJson. No caller fills it
 * yet, so it has no fields.
 */
public class EMTDeviceInfoContainer {
}
