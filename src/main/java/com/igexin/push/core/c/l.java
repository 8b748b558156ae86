/*
 * Task whose a() passes d, the number 51 and the constructor's long, as text, to h.access$2400 on
 * h.a().
 */
package com.igexin.push.core.c;

class l
  extends com.igexin.push.b.d
{
  final h b;
  final long a;
  
  l(h owner, long value)
  {
    this.b = owner;
    this.a = value;
  }
  
  @Override
  public void a()
  {
    h.access$2400(h.a(), this.d, 51, String.valueOf(this.a));
  }
}
