/*
 * A StoryExpandDTO subtype that adds no fields or methods of its own.
 */
package com.jh.mvp.common.entity;

public class MyStory extends StoryExpandDTO {
}
