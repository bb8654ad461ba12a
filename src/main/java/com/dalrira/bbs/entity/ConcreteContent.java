package com.dalrira.bbs.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

/**
 * 用于表示一个完整的帖子或一个完整的回帖(由若干行文字或图片组成）
 */
public class ConcreteContent extends Entity implements List<ContentType> {
	private static final long serialVersionUID = 1L;
	/**
	 * Every List method delegates to this list. Iterators and subList views read it directly.
	 */
	private List<ContentType> contents;

	public ConcreteContent(){
		contents = new ArrayList<ContentType>();
	}

	/**
	 * Copies the collection, so later changes to the source do not show here. A List argument
	 * picks the next constructor instead.
	 */
	public ConcreteContent(Collection<ContentType> contents) {
		this.contents = new ArrayList<ContentType>(contents);
	}

	/**
	 * Wraps the given list without copying, so each side sees the other's changes. A null list
	 * fails on first use.
	 */
	public ConcreteContent(List<ContentType> ContentTypes) {
		this.contents = ContentTypes;
	}

	/**
	 * Counts only ContentText items. Images and any other subtypes are ignored.
	 */
	public int getTextNum() {
		int textNum = 0;
		for (ContentType ct : contents) {
			if (ct instanceof ContentText) {
				textNum++;
			}
		}
		return textNum;
	}
	
	public int getImageNum(){
		int imageNum = 0;
		for(ContentType ct : contents){
			if(ct instanceof ContentImage){
				imageNum ++;
			}
		}
		return imageNum;
	}

	
	/**
	 * Joins the text items in order with no separator. Images add nothing, so a post made only of
	 * images gives an empty string.
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		for (ContentType ct : contents) {
			if (ct instanceof ContentText) {
				sb.append(ct.getData());
			}
		}
		return sb.toString();
	}

	@Override
	public boolean add(ContentType arg0) {
		return contents.add(arg0);
	}

	@Override
	public void add(int arg0, ContentType arg1) {
		contents.add(arg0, arg1);
	}

	@Override
	public boolean addAll(Collection<? extends ContentType> arg0) {
		return contents.addAll(arg0);
	}

	@Override
	public boolean addAll(int arg0, Collection<? extends ContentType> arg1) {
		return contents.addAll(arg0, arg1);
	}

	@Override
	public void clear() {
		contents.clear();
	}

	@Override
	public boolean contains(Object arg0) {
		return contents.contains(arg0);
	}

	@Override
	public boolean containsAll(Collection<?> arg0) {
		return contents.containsAll(arg0);
	}

	@Override
	public ContentType get(int arg0) {
		return contents.get(arg0);
	}

	@Override
	public int indexOf(Object arg0) {
		return contents.indexOf(arg0);
	}

	@Override
	public boolean isEmpty() {
		return contents.isEmpty();
	}

	@Override
	public Iterator<ContentType> iterator() {
		return contents.iterator();
	}

	@Override
	public int lastIndexOf(Object arg0) {
		return contents.lastIndexOf(arg0);
	}

	@Override
	public ListIterator<ContentType> listIterator() {
		return contents.listIterator();
	}

	@Override
	public ListIterator<ContentType> listIterator(int arg0) {
		return contents.listIterator(arg0);
	}

	@Override
	public ContentType remove(int arg0) {
		return contents.remove(arg0);
	}

	@Override
	public boolean remove(Object arg0) {
		return contents.remove(arg0);
	}

	@Override
	public boolean removeAll(Collection<?> arg0) {
		return contents.removeAll(arg0);
	}

	@Override
	public boolean retainAll(Collection<?> arg0) {
		return contents.retainAll(arg0);
	}

	@Override
	public ContentType set(int arg0, ContentType arg1) {
		return contents.set(arg0, arg1);
	}

	@Override
	public int size() {
		return contents.size();
	}

	@Override
	public List<ContentType> subList(int arg0, int arg1) {
		return contents.subList(arg0, arg1);
	}

	@Override
	public Object[] toArray() {
		return contents.toArray();
	}

	@Override
	public <T> T[] toArray(T[] arg0) {
		return contents.toArray(arg0);
	}
}
