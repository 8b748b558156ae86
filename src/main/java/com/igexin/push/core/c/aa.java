package com.igexin.push.core.c;

class aa
  extends com.igexin.push.b.d
{
  final h b;
  final boolean a;
  
  /**
   * The flag is stored now and read when a() runs later.
   */
  aa(h owner, boolean flag)
  {
    this.b = owner;
    this.a = flag;
  }
  
  @Override
  public void a()
  {
    // The flag is passed as the text "true" or "false" under code 40.
    h.access$2400(h.a(), this.d, 40, String.valueOf(this.a));
  }
}
