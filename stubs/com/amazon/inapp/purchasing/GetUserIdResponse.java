// Stand-in for Amazon In-App Purchasing's GetUserIdResponse: only its request status.
package com.amazon.inapp.purchasing;

public final class GetUserIdResponse {

	public enum GetUserIdRequestStatus {
		SUCCESSFUL,
		FAILED
	}

	private final GetUserIdRequestStatus status;

	public GetUserIdResponse(GetUserIdRequestStatus status) {
		this.status = status;
	}

	public GetUserIdRequestStatus getUserIdRequestStatus() {
		return status;
	}
}
