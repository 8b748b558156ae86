/*
 * Task whose a() passes d, the number 40 and the flag as text to h.access$2400 on h.a().
 */
package com.igexin.push.core.c;

class aa
  extends com.igexin.push.b.d
{
  final h b;
  final boolean a;
  
  aa(h owner, boolean flag)
  {
    this.b = owner;
    this.a = flag;
  }
  
  @Override
  public void a()
  {
    h.access$2400(h.a(), this.d, 40, String.valueOf(this.a));
  }
}
