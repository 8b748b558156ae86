/*
 * Task whose a() passes d, the number 11 and f.L as text to h.access$2400.
 */
package com.igexin.push.core.c;

class m
  extends com.igexin.push.b.d
{
  final h a;
  
  m(h owner)
  {
    this.a = owner;
  }
  
  @Override
  public void a()
  {
    h.access$2400(h.a(), this.d, 11, String.valueOf(com.igexin.push.core.f.L));
  }
}
