package de.briravia.app_checker.feature;

/**
 * A feature of the model with its score. The natural order puts the largest score first.
 */
public class Feature implements Comparable<Feature>
{
	private String	feature;
	private double	score;

	public Feature(String feature, double score)
	{
		this.feature = feature;
		this.score = score;
	}

	public String getFeature()
	{
		return feature;
	}

	public double getScore()
	{
		return score;
	}

	@Override
	public int compareTo(Feature other)
	{
		return Double.compare(other.score, score);
	}
}
