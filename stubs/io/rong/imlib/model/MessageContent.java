/* Stands in for the RongCloud IM SDK's message payload base (io.rong.imlib.model.MessageContent); the IM SDK is not rebuilt. */
package io.rong.imlib.model;

public abstract class MessageContent {
}
