package android.support.v4.view.accessibility;

/**
 * API 15 level; the record calls that h makes are all in i.
 */
class j extends i {
}
