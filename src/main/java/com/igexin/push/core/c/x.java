/*
 * Task whose a() passes d, the number 32 and f.N as text to h.access$2400.
 */
package com.igexin.push.core.c;

class x
  extends com.igexin.push.b.d
{
  final h a;
  
  x(h owner)
  {
    this.a = owner;
  }
  
  @Override
  public void a()
  {
    h.access$2400(h.a(), this.d, 32, String.valueOf(com.igexin.push.core.f.N));
  }
}
