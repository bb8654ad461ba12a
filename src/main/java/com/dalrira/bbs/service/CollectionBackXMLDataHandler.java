/*
 * Fills a CollectionBack from the end tags of a success response: the flag text goes into Flag and
 * the timestamp into the time stamp, both matched without regard to case. Start tags are ignored.
 */
package com.dalrira.bbs.service;

import com.dalrira.bbs.entity.CollectionBack;
import com.dalrira.bbs.entity.XMLData;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Parses a successful favourites response into CollectionBack: the text of the flag element goes into Flag.
 */
public class CollectionBackXMLDataHandler extends XMLHandler
{
	public CollectionBackXMLDataHandler()
	{
	}

	@Override
	protected XMLData createData()
	{
		return new CollectionBack();
	}

	@Override
	protected void endElement( String localName ) throws SAXException
	{
		// Before mData exists there is nothing to write into.
		if( !isInSuccess() || mData == null ) {
			return;
		}
		if( "flag".equalsIgnoreCase( localName ) )
		{
			( (CollectionBack)mData ).Flag = getContent();
		}
		else if( "timestamp".equalsIgnoreCase( localName ) )
		{
			mData.setmTimeStamp( toLong( getContent(), 0 ) );
		}
	}

	@Override
	protected void startElement( String localName, Attributes attributes ) throws SAXException
	{
	}
}
