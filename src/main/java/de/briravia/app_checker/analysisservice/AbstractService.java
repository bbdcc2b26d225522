package de.briravia.app_checker.analysisservice;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Base of the analysis services: the arguments of the tool's command and the start of the
 * analysis.
 */
public abstract class AbstractService {

	protected ArrayList<String> arguments;

	public abstract void startAnalysis() throws IOException, InterruptedException, ServiceException;
}
