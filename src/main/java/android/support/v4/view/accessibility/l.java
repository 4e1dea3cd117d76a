package android.support.v4.view.accessibility;

/**
 * API 16 level; the record calls that h makes are all in i.
 */
class l extends j {
}
