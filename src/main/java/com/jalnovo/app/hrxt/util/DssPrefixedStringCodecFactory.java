/*
 * Sets up Apache MINA's prefixed-string codec so that encoding and decoding both use a four-byte
 * length prefix and a data limit of 128 × 1024 = 131072. Strings are converted in the charset
 * passed to the constructor.
 */
package com.jalnovo.app.hrxt.util;

import java.nio.charset.Charset;

import org.apache.mina.filter.codec.prefixedstring.PrefixedStringCodecFactory;

/**
 * @Description: 推送通道编解码：4字节长度前缀 + 指定字符集的字符串，客户端与服务端共用
 */
public class DssPrefixedStringCodecFactory extends PrefixedStringCodecFactory {
	public static final int PREFIX_LENGTH = 4;
	public static final int MAX_DATA_LENGTH = 1024 * 128;

	public DssPrefixedStringCodecFactory(Charset charset) {
		super(charset);
		setDecoderPrefixLength(PREFIX_LENGTH);
		setEncoderPrefixLength(PREFIX_LENGTH);
		setDecoderMaxDataLength(MAX_DATA_LENGTH);
		setEncoderMaxDataLength(MAX_DATA_LENGTH);
	}
}
