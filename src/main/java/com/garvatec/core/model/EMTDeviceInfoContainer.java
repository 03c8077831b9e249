package com.garvatec.core.model;

/**
 * Device information payload serialised by EMFormatUtil.getCompressedJson. No caller fills it,
 * so it has no fields.
 */
public class EMTDeviceInfoContainer {
}
