/*
 * StoryExpandDTO type used for category and newest-story lists; it adds nothing.
 */
package com.jh.mvp.category.entity;

import com.jh.mvp.common.entity.StoryExpandDTO;

public class CategoryStoryDTO extends StoryExpandDTO {
}
