/*
 * Task whose a() has the owner convert the stored string with access$2600, then passes the result
 * under 23 to access$2500 on h.a().
 */
package com.igexin.push.core.c;

class v
  extends com.igexin.push.b.d
{
  final h b;
  final String a;
  
  v(h owner, String value)
  {
    this.b = owner;
    this.a = value;
  }
  
  @Override
  public void a()
  {
    h.access$2500(h.a(), this.d, 23, h.access$2600(this.b, this.a));
  }
}
