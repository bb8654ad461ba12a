/*
 * Implements List by forwarding each list operation to an inner list of ContentType pieces, and
 * adds counters for text and image pieces plus a toString that joins only the text. The
 * no-argument and Collection constructors give it its own ArrayList. The List constructor keeps
 * the caller's list, so changes made through either side show on both.
 */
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
	private List<ContentType> contents;

	public ConcreteContent(){
		contents = new ArrayList<ContentType>();
	}

	/**
	 * Copies the pieces, so later edits never reach the source; overloading picks the most
	 * specific type, so a List argument goes to the sharing constructor below instead.
	 */
	public ConcreteContent(Collection<ContentType> contents) {
		this.contents = new ArrayList<ContentType>(contents);
	}

	/**
	 * Keeps the given list itself, not a copy; with a null list every forwarded call throws
	 * NullPointerException.
	 */
	public ConcreteContent(List<ContentType> ContentTypes) {
		this.contents = ContentTypes;
	}

	/**
	 * Counts only ContentText pieces; getImageNum does the same for ContentImage, and other
	 * subclasses count toward neither.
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
	 * Joins getData of the text pieces with no separator and skips images: text "ab", an image,
	 * then text "c" give "abc"; a null text adds "null".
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

	/**
	 * From here on each List method passes straight to the inner list, so bounds checks,
	 * exceptions and the equality used by contains or remove are that list's own.
	 */
	@Override
	public boolean add(ContentType e) {
		return contents.add(e);
	}

	@Override
	public void add(int index, ContentType element) {
		contents.add(index, element);
	}

	@Override
	public boolean addAll(Collection<? extends ContentType> c) {
		return contents.addAll(c);
	}

	@Override
	public boolean addAll(int index, Collection<? extends ContentType> c) {
		return contents.addAll(index, c);
	}

	@Override
	public void clear() {
		contents.clear();
	}

	@Override
	public boolean contains(Object o) {
		return contents.contains(o);
	}

	@Override
	public boolean containsAll(Collection<?> c) {
		return contents.containsAll(c);
	}

	@Override
	public ContentType get(int index) {
		return contents.get(index);
	}

	@Override
	public int indexOf(Object o) {
		return contents.indexOf(o);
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
	public int lastIndexOf(Object o) {
		return contents.lastIndexOf(o);
	}

	@Override
	public ListIterator<ContentType> listIterator() {
		return contents.listIterator();
	}

	@Override
	public ListIterator<ContentType> listIterator(int index) {
		return contents.listIterator(index);
	}

	@Override
	public ContentType remove(int index) {
		return contents.remove(index);
	}

	@Override
	public boolean remove(Object o) {
		return contents.remove(o);
	}

	@Override
	public boolean removeAll(Collection<?> c) {
		return contents.removeAll(c);
	}

	@Override
	public boolean retainAll(Collection<?> c) {
		return contents.retainAll(c);
	}

	@Override
	public ContentType set(int index, ContentType element) {
		return contents.set(index, element);
	}

	@Override
	public int size() {
		return contents.size();
	}

	@Override
	public List<ContentType> subList(int fromIndex, int toIndex) {
		// Returns the inner list's view, so changes made through it alter this content.
		return contents.subList(fromIndex, toIndex);
	}

	@Override
	public Object[] toArray() {
		return contents.toArray();
	}

	@Override
	public <T> T[] toArray(T[] a) {
		return contents.toArray(a);
	}
}
