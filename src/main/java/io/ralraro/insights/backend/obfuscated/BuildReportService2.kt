/*
 * Persists an incoming build report and returns the id of the record it stores last. After
 * validation and an optional trial-licence operation count, the report takes one of two paths. If
 * a central repo report is present, a CentralRepoBuild row is saved, then a CentralRepo graph of
 * specifications and operations that points to it. Otherwise a ServiceBuild row is saved and, when
 * a config path is given, a Service graph holding provided and consumed specifications. Test data
 * or config is then saved through BuildTestDataService, and any failure there is logged rather
 * than thrown.
 */
package io.ralraro.insights.backend.obfuscated

import io.ralraro.insights.backend.internal.models.domain.BuildReport
import io.ralraro.insights.backend.internal.models.domain.CentralRepo
import io.ralraro.insights.backend.internal.models.domain.CentralRepoBuild
import io.ralraro.insights.backend.internal.models.domain.CentralRepoSpecification
import io.ralraro.insights.backend.internal.models.domain.CentralRepoSpecificationOperation
import io.ralraro.insights.backend.internal.models.domain.ServiceBuild
import io.ralraro.insights.backend.internal.models.domain.ServiceSpecification
import io.ralraro.insights.backend.internal.models.domain.ServiceSpecificationOperation
import io.ralraro.insights.backend.internal.models.enums.SpecMode
import io.ralraro.license.core.LicenseData
import io.ralraro.license.core.LicenseType
import io.ralraro.license.core.LicensedProduct

import jakarta.transaction.Transactional

import java.time.LocalDateTime

import org.slf4j.LoggerFactory
import org.springframework.beans.factory.annotation.Qualifier
import org.springframework.stereotype.Service

/**
 * Spring service registered under the qualifier name, built from repositories for build rows and
 * repo/service graphs, two spec-id generators and the test-data service.
 */
@Service
@Qualifier("ralraro.BuildReportService")
class BuildReportService2(
    private val centralRepoBuildStore: CentralRepoBuildRepository,
    private val centralRepoStore: CentralRepoRepository,
    private val centralRepoSpecificationIdGenerator: CentralRepoSpecificationIdGenerator,
    private val serviceBuildStore: ServiceBuildRepository,
    private val serviceStore: ServiceStore,
    private val serviceSpecificationIdGenerator: ServiceSpecificationIdGenerator,
    private val ralraroTestDataStore: BuildTestDataService,
) {
    private val logger = LoggerFactory.getLogger(BuildReportService2::class.java)

    /**
     * All saves below run in one transaction, so the build row and its repo or service graph are
     * written together.
     */
    @Transactional
    fun saveBuildReport(report: BuildReport): Long {
        report.validate()
        // Trial licences: check the organisation's stored operation count against the licence limit
        if (LicenseData.setup(EmbeddedKeyProvider.loadPublicKey()).licenseType == LicenseType.TRIAL) {
            // LocalDateTime.MIN as the start makes the range cover every stored record up to now.
            val centralRepoBuildCount = centralRepoStore.countOperationsInRange(
                orgId = report.orgId,
                startDate = LocalDateTime.MIN,
                endDate = LocalDateTime.now()
            )
            val seriviceBuildCount = serviceStore.countOperationsInRange(
                orgId = report.orgId,
                startDate = LocalDateTime.MIN,
                endDate = LocalDateTime.now()
            )
            // Total operations known for the org, for example 10 central repo operations plus 4
            // tested and 3 stubbed service operations gives 17.
            val apiCountInSystem =
                centralRepoBuildCount + seriviceBuildCount.testedOperationsCount + seriviceBuildCount.stubbedOperationsCount
            // Sets up the licence again with the same embedded key and passes the total to
            // exceedsLimit for the INSIGHTS product.
            LicenseData.setup(EmbeddedKeyProvider.loadPublicKey()).exceedsLimit(apiCountInSystem, LicensedProduct.INSIGHTS)
        }
        // buildId is the saved build row's id and links the child record to it, while savedId is
        // what gets returned. That is the CentralRepo id, the Service id, or the ServiceBuild id
        // when there is no config path.
        val savedId = if (report.ralraroCentralRepoReport != null) {
            val buildId = saveCentralRepoBuild(report)
            saveCentralRepo(report, buildId)
        } else {
            val buildId = saveServiceBuild(report)
            if (report.ralraroConfigPath != null) {
                saveService(report, buildId)
            } else buildId
        }

        // Runs for either path whenever test data or a config is attached.
        if (report.ralraroTestData != null || report.ralraroConfig != null) {
            // Exceptions are caught so a test-data failure only gets logged and the build id is
            // still returned.
            try {
                val testDataBuildId = ralraroTestDataStore.saveBuildReport(report)
                logger.info("Successfully saved test data with ID $testDataBuildId for build [buildId=${report.buildId}, orgId=${report.orgId}, repo=${report.repo}]")
            } catch (e: ValidationException) {
                logger.warn("Validation issue when saving test data for build [buildId=${report.buildId}, orgId=${report.orgId}, repo=${report.repo}]: ${e.message}")
            } catch (e: Exception) {
                logger.error(
                    "Failed to save test data for build " +
                            "[buildId=${report.buildId}, orgId=${report.orgId}, repo=${report.repo}]: ${e.message}",
                    e
                )
            }
        }

        return savedId
    }

    private fun saveCentralRepoBuild(buildReport: BuildReport): Long {
        // The report is known to be non-null here because this method is only reached from the
        // central repo branch, so the !! below relies on toJson returning a value for it.
        val centralRepoReport = buildReport.ralraroCentralRepoReport.toJson()
        val centralRepoBuild = CentralRepoBuild(
            orgId = buildReport.orgId,
            buildDefinitionId = buildReport.buildDefinitionId,
            buildId = buildReport.buildId,
            repoId = buildReport.repoId,
            repoName = buildReport.repo,
            repoUrl = buildReport.repoUrl.normalizeGitUrl(),
            branch = buildReport.branch,
            branchName = buildReport.branchName,
            reportData = centralRepoReport!!,
            buildTs = buildReport.createdAt.toUtcLocalDateTime()
        )
        // The repository's save returns the generated id, which becomes the parent id for the
        // CentralRepo.
        return centralRepoBuildStore.save(centralRepoBuild)
    }

    private fun saveCentralRepo(buildReport: BuildReport, buildId: Long): Long {
        val centralRepo = buildCentralRepo(buildReport, buildId)
        return centralRepoStore.save(centralRepo)
    }

    /**
     * Builds the CentralRepo in memory without saving it. Each specification and operation keeps a
     * back-reference to its parent.
     */
    private fun buildCentralRepo(buildReport: BuildReport, buildId: Long): CentralRepo {
        val centralRepo = CentralRepo(
            buildId = buildId,
            orgId = buildReport.orgId,
            repoId = buildReport.repoId,
            repoName = buildReport.repo,
            repoUrl = buildReport.repoUrl.normalizeGitUrl(),
            branch = buildReport.branchName,
            buildTs = buildReport.createdAt.toUtcLocalDateTime()
        )

        // The !! holds because the caller checked the central repo report is non-null.
        val centralRepoSpecifications = buildReport.ralraroCentralRepoReport!!
            .map { specification ->
                CentralRepoSpecification(
                    specification = specification.specification,
                    serviceType = specification.serviceType,
                    centralRepo = centralRepo
                ).apply {
                    // A specId sent in the report is used as is. Otherwise it is the md5 of the
                    // generator's output, computed before operations are assigned, so the
                    // generator sees the specification without them.
                    this.specId = specification.specId ?: md5(centralRepoSpecificationIdGenerator.generate(this))
                    this.operations = specification.operations
                        .map {
                            // The key is built from specId, so specId has to be assigned before
                            // this map runs inside apply.
                            CentralRepoSpecificationOperation(
                                key = buildKey(this.specId, it.path, it.method, it.responseCode),
                                path = it.path,
                                method = it.method,
                                responseCode = it.responseCode,
                                specification = this
                            )
                        }.toSet()
                }
            }.toSet()

        // Specifications are attached only after they are all built, because each one needs the
        // finished centralRepo reference.
        centralRepo.specifications = centralRepoSpecifications
        return centralRepo
    }

    /**
     * Coverage and stub usage are stored as JSON on the build row, in addition to being broken
     * into specifications when a Service is built.
     */
    private fun saveServiceBuild(buildReport: BuildReport): Long {
        val apiCoverageReport = buildReport.ralraroCoverage.toJson()
        val stubUsageReport = buildReport.ralraroStubUsage.toJson()
        val serviceBuild = ServiceBuild(
            orgId = buildReport.orgId,
            buildDefinitionId = buildReport.buildDefinitionId,
            buildId = buildReport.buildId,
            repoId = buildReport.repoId,
            repoUrl = buildReport.repoUrl.normalizeGitUrl(),
            repoName = buildReport.repo,
            branch = buildReport.branch,
            branchName = buildReport.branchName,
            apiCoverageReportData = apiCoverageReport,
            stubUsageReportData = stubUsageReport,
            buildTs = buildReport.createdAt.toUtcLocalDateTime()
        )
        return serviceBuildStore.save(serviceBuild)
    }

    private fun saveService(buildReport: BuildReport, buildId: Long): Long {
        val service = buildService(buildReport, buildId)
        return serviceStore.save(service)
    }

    /**
     * The domain Service type is written out in full because the simple name Service is already
     * the imported Spring annotation.
     */
    private fun buildService(
        buildReport: BuildReport,
        buildId: Long
    ): io.ralraro.insights.backend.internal.models.domain.Service {
        val service = io.ralraro.insights.backend.internal.models.domain.Service(
            buildId = buildId,
            orgId = buildReport.orgId,
            repoId = buildReport.repoId,
            repo = buildReport.repo,
            repoUrl = buildReport.repoUrl.normalizeGitUrl(),
            branchName = buildReport.branchName,
            ralraroConfigPath = buildReport.ralraroConfigPath!!,
            createdAt = buildReport.createdAt.toUtcLocalDateTime()
        )

        // Specifications from coverage are tagged PROVIDE and those from stub usage CONSUME. Both
        // lists are merged into one set, and an absent source adds nothing.
        service.specifications =
            (buildCoverageSpecifications(buildReport, service) + buildStubUsageSpecifications(buildReport, service))
                .toSet()

        return service
    }

    private fun buildStubUsageSpecifications(
        buildReport: BuildReport,
        service: io.ralraro.insights.backend.internal.models.domain.Service
    ): List<ServiceSpecification> {
        // A null stub usage list gives an empty list rather than failing.
        return buildReport.ralraroStubUsage?.map { ralraroStubUsage ->
            val repoUrl = ralraroStubUsage.repository?.normalizeGitUrl()
            ServiceSpecification(
                repoUrl = repoUrl,
                branchName = ralraroStubUsage.branch,
                specification = ralraroStubUsage.specification,
                serviceType = ralraroStubUsage.serviceType,
                mode = SpecMode.CONSUME,
                service = service
            ).apply {
                // Same rule as for central repo specifications: the reported specId wins,
                // otherwise the md5 of the generator's output computed before operations exist.
                this.specId = ralraroStubUsage.specId ?: md5(serviceSpecificationIdGenerator.generate(this))
                this.operations = ralraroStubUsage.operations
                    .map {
                        // Stub operations carry a usage count but no coverage status.
                        ServiceSpecificationOperation(
                            key = buildKey(this.specId, it.path, it.method, it.responseCode),
                            path = it.path,
                            method = it.method,
                            responseCode = it.responseCode,
                            count = it.count,
                            specification = this
                        )
                    }.toSet()
            }
        } ?: emptyList()
    }

    private fun buildCoverageSpecifications(
        buildReport: BuildReport,
        service: io.ralraro.insights.backend.internal.models.domain.Service
    ): List<ServiceSpecification> {
        // A null coverage list gives an empty list, so a report with only stub usage still builds
        // a Service.
        return buildReport.ralraroCoverage?.map { ralraroApiCoverage ->
            val repoUrl = ralraroApiCoverage.repository?.normalizeGitUrl()
            ServiceSpecification(
                repoUrl = repoUrl,
                branchName = ralraroApiCoverage.branch,
                specification = ralraroApiCoverage.specification,
                serviceType = ralraroApiCoverage.serviceType,
                mode = SpecMode.PROVIDE,
                service = service
            ).apply {
                this.specId = ralraroApiCoverage.specId ?: md5(serviceSpecificationIdGenerator.generate(this))
                this.operations = ralraroApiCoverage.operations
                    .map {
                        // Coverage operations also record coverageStatus, which the CONSUME
                        // operations leave unset.
                        ServiceSpecificationOperation(
                            key = buildKey(this.specId, it.path, it.method, it.responseCode),
                            path = it.path,
                            method = it.method,
                            responseCode = it.responseCode,
                            count = it.count,
                            coverageStatus = it.coverageStatus,
                            specification = this
                        )
                    }.toSet()
            }
        } ?: emptyList()
    }

}
