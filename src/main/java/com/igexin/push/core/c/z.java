/*
 * Task whose a() passes d, the number 47 and f.aE as text to h.access$2400.
 */
package com.igexin.push.core.c;

class z
  extends com.igexin.push.b.d
{
  final h a;
  
  z(h owner)
  {
    this.a = owner;
  }
  
  @Override
  public void a()
  {
    h.access$2400(h.a(), this.d, 47, String.valueOf(com.igexin.push.core.f.aE));
  }
}
