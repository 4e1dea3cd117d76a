/*
 * Keeps the string given to its constructor in a private field.
 */
package app.service2;

public final class TextHolder
{
  private String value;

  public TextHolder(String text)
  {
    this.value = text;
  }
}
