/*
 * Maps list positions to sections for a SectionIndexer, built from section titles and a row count
 * for each section. The constructor trims the titles in place, turning null into an empty string.
 * It also turns the counts into running start positions plus a total. getPositionForSection reads
 * a start position directly, and getSectionForPosition binary-searches the starts. Example: counts
 * 3, 0, 2 give starts 0, 3, 3 and a total of 5.
 */
package com.drateno.mobtask.view;

import android.widget.SectionIndexer;

import java.util.Arrays;

public final class SectionCountIndexer implements SectionIndexer
{
	private final String[] sections;
	private final int[] sectionStartPositions;
	private final int totalCount;
	
	public SectionCountIndexer(String[] section, Integer[] sectionCount)
	{
		if(section == null || sectionCount == null)
		{
			throw new NullPointerException();
		}
		if(section.length != sectionCount.length)
		{
			throw new IllegalArgumentException("The sections and counts arrays must have the same length");
		}
		
		sections = section;
		sectionStartPositions = new int[sectionCount.length];
		
		int currentCount = 0;
		for(int index = 0; index < sectionCount.length; index++)
		{
			if(sections[index] == null)
			{
				sections[index] = "";
			}else
			{
				sections[index] = sections[index].trim();
			}
			sectionStartPositions[index] = currentCount;
			currentCount = currentCount +  sectionCount[index];
		}	
		totalCount = currentCount;
	}
	
	@Override
	public final int getPositionForSection(int section)
	{
		int returnPosition = -1;
		if(section >= 0 && section < sections.length)
		{
			returnPosition = sectionStartPositions[section];
		}
		return returnPosition;
	}
	
	@Override
	public final int getSectionForPosition(int position)
	{
		int returnSection = -1;
		if(position >= 0 && position < totalCount)
		{
			returnSection = Arrays.binarySearch(sectionStartPositions, position);
			if(returnSection < 0)
			{
				// A miss returns -(insertion point) - 1, so this gives the last section whose
				// start is below the position. Example: position 1 in starts 0, 3, 3 returns -2,
				// which becomes section 0.
				returnSection = -returnSection - 2;
			}
			// Empty sections share their start with the next one; the row belongs to the last of them.
			while(returnSection + 1 < sectionStartPositions.length && sectionStartPositions[returnSection + 1] == position)
			{
				returnSection++;
			}
		}
		return returnSection;
	}
	
	@Override
	public final Object[] getSections()
	{
		return sections;
	}
}
