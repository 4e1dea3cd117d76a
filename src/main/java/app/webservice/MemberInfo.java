/*
 * Holds an active flag and four integer values as public mutable fields.
 */
package app.webservice;

public final class MemberInfo
{
  public boolean active;
  public int age, memberId, score, rank;
}
