/*
 * Groups one content source with its optional loader, cache and reader task providers and a done
 * flag.
 */
package app.loader;

public final class SourceSlot
  {
    public ContentItem source;
    public SpritePair loader;
    public TexturePair cache;
    public ShapeSource reader;
    public boolean done;
  }
