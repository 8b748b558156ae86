// Stand-in for the Getui push SDK's command result (com.igexin.sdk, which no registry serves). The stand-in answers
// its commands directly, so it never makes one itself.
package com.igexin.sdk.message;

public class GTCmdMessage {
}
