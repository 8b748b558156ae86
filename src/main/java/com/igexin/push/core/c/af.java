/*
 * Task whose a() writes f.r as text, encrypted by EncryptUtils, under 1 through access$2500. It
 * then writes f.s under 20 after the owner converts it with access$2600. Last, it calls util
 * f.a().
 */
package com.igexin.push.core.c;

import com.igexin.push.util.EncryptUtils;

class af
  extends com.igexin.push.b.d
{
  final h a;
  
  af(h owner)
  {
    this.a = owner;
  }
  
  @Override
  public void a()
  {
    h.access$2500(h.a(), this.d, 1, EncryptUtils.getBytesEncrypted(String.valueOf(com.igexin.push.core.f.r).getBytes()));
    h.access$2500(h.a(), this.d, 20, h.access$2600(this.a, com.igexin.push.core.f.s));
    com.igexin.push.util.f.a();
  }
}
