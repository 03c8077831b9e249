package com.ralvetor.mobile_performance.client.metrics.location;

/**
 * Byte codes fall into groups: result, source, validity and request type. The same number recurs
 * across groups, for example 0x00 is UNKNOWN for result, source and request type, and 0x01 is both
 * RESULT_SUCCESS and VALID_LOCATION. A code therefore only means something together with the field
 * it belongs to. The result, source and request-type codes are single choices. The VALID_ codes
 * are distinct bits from 0x01 to 0x20, so several can share one byte with | and be tested with &.
 * Because 0x20 is the highest, the mask stays non-negative as a signed byte.
 */
public interface LocationConstants
{
   // Unknown
   public static final byte IQ_GPS_RESULT_UNKNOWN = 0x00;

   // GPS Location was successful.
   public static final byte IQ_GPS_RESULT_SUCCESS = 0x01;

   // There was no network available to retrieve up-to-date Almanac data or to
   // make a position calculation.
   public static final byte IQ_GPS_RESULT_NETWORK_UNAVAILABLE = 0x02;

   // The Almanac data was too old and could not be retrieved because there was
   // no network available.
   public static final byte IQ_GPS_RESULT_STALE_EPHEMERIS = 0x03;

   // Not enough GPS satellite signals could be received to calculate a
   // position. Some signals were received but were not good enough.
   public static final byte IQ_GPS_RESULT_INSUFFICIENT_DATA = 0x04;

   // No GPS satellite signals were received, not even weak ones.
   public static final byte IQ_GPS_RESULT_NO_SOURCE = 0x05;

   // A GPS location action was aborted.
   public static final byte IQ_GPS_RESULT_ABORTED = 0x06;

   // Another module is preventing iQ from acquiring a GPS location.
   public static final byte IQ_GPS_RESULT_IN_USE = 0x07;

   // Location source unknown.
   public static final byte IQ_GPS_SOURCE_UNKNOWN = 0x00;

   // Location was calculated with the help of Almanac data downloaded
   // from the network.
   public static final byte IQ_GPS_SOURCE_ASSISTED= 0x01;

   // Location was calculated using real-time data received from the GPS
   // satellites only. Almanac data either was too old or could not be
   // retrieved.
   public static final byte IQ_GPS_SOURCE_AUTONOMOUS = 0x02;

   // Location was not calculated by iQ. This could have been a location
   // calculated by another module using GPS or some other method, like
   // cell-tower triangulation.
   public static final byte IQ_GPS_SOURCE_EXTERNAL = 0x03;

   // Location was not calculated. iQ did not request any location.
   public static final byte IQ_GPS_SOURCE_NONE = 0x04;

   // Location fields are valid.
   public static final byte IQ_GPS_VALID_LOCATION = 0x01;

   // Altitude fields are valid.
   public static final byte IQ_GPS_VALID_ALTITUDE = 0x02;

   // Horizontal velocity fields are valid.
   public static final byte IQ_GPS_VALID_VELOCITY_HORIZONTAL = 0x04;

   // Vertical velocity fields are valid.
   public static final byte IQ_GPS_VALID_VELOCITY_VERTICAL = 0x08;

   // Horizontal uncertainty fields are valid.
   public static final byte IQ_GPS_VALID_UNCERTAINTY_2D = 0x10;

   // Altitude uncertainty fields are valid.
   public static final byte IQ_GPS_VALID_UNCERTAINTY_ALTITUDE = 0x20;

   // Location request type unknown.
   public static final byte IQ_GPS_REQUEST_TYPE_UNKNOWN = 0x00;

   // Location was calculated based on a request from the iQ application.
   public static final byte IQ_GPS_REQUEST_TYPE_CIQ = 0x01;

   // Location was calculated locally (on the mobile device) based on a
   // request from another local application.
   public static final byte IQ_GPS_REQUEST_TYPE_LOCAL = 0x02;

   // Location was calculated remotely based on a request from a remote
   // server.
   public static final byte IQ_GPS_REQUEST_TYPE_REMOTE = 0x03;
}
