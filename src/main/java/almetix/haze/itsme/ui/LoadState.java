/*
 * Names three load states: loaded, in progress, no data.
 */
package almetix.haze.itsme.ui;

public enum LoadState {
    LOADED, LOADING, NODATA;
}
