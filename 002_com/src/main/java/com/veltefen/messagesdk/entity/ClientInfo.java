package com.veltefen.messagesdk.entity;

/** Sent empty with the register request. */
public class ClientInfo {
}
