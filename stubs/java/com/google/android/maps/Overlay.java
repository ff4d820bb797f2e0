// Stand-in for the Google Maps v1 add-on (com.google.android.maps), which no registry serves.
// Something laid over the map.
package com.google.android.maps;

public abstract class Overlay {
}
