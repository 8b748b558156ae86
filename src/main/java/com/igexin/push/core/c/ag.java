/*
 * Task whose a() passes f.z under 2 to access$2400. It then calls util f.e() when util f.c()
 * returns null or a string of at most five characters.
 */
package com.igexin.push.core.c;

class ag
  extends com.igexin.push.b.d
{
  final h a;
  
  ag(h owner)
  {
    this.a = owner;
  }
  
  @Override
  public void a()
  {
    h.access$2400(h.a(), this.d, 2, com.igexin.push.core.f.z);
    String value = com.igexin.push.util.f.c();
    // A five-character value such as "abcde" still calls e(); six characters do not.
    if ((value == null) || (value.length() <= 5)) {
      com.igexin.push.util.f.e();
    }
  }
}
