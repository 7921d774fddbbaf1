package com.fenrofen.jetty;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.servlet.ReadListener;
import javax.servlet.ServletInputStream;

/**
 * Replays a buffered body. Once the end has been reported, the stream starts over, so a body that
 * was parsed for getParameter can be read again downstream.
 */
class FeedbackInputStream extends ServletInputStream
{
	private final ByteArrayInputStream in;

	FeedbackInputStream(byte[] bytes)
	{
		this.in = new ByteArrayInputStream(bytes);
	}

	@Override
	public int read()
	{
		int b = in.read();
		if (b < 0)
			in.reset();
		return b;
	}

	@Override
	public int read(byte[] b, int off, int len)
	{
		int n = in.read(b, off, len);
		if (n < 0)
			in.reset();
		return n;
	}

	@Override
	public boolean isFinished()
	{
		return in.available() == 0;
	}

	@Override
	public boolean isReady()
	{
		return true;
	}

	@Override
	public void setReadListener(ReadListener readListener)
	{
		try
		{
			if (!isFinished())
				readListener.onDataAvailable();
			readListener.onAllDataRead();
		}
		catch (IOException e)
		{
			readListener.onError(e);
		}
	}
}
