/*
 * Task whose a() uses h.a() to write f.z under 2 through access$2400. It then writes f.r as text
 * under 1 and f.s under 20, each converted by the owner's access$2600, through access$2500. Last,
 * it calls h() on the owner.
 */
package com.igexin.push.core.c;

class ad
  extends com.igexin.push.b.d
{
  final h a;
  
  ad(h owner)
  {
    this.a = owner;
  }
  
  @Override
  public void a()
  {
    h instance = h.a();
    h.access$2400(instance, this.d, 2, com.igexin.push.core.f.z);
    h.access$2500(instance, this.d, 1, h.access$2600(this.a, String.valueOf(com.igexin.push.core.f.r)));
    h.access$2500(instance, this.d, 20, h.access$2600(this.a, com.igexin.push.core.f.s));
    this.a.h();
  }
}
